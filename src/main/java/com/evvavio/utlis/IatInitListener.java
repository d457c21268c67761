/*
 * Passes the speech recognizer's init code to the owning manager's callback, if one is set, with
 * an empty message, and logs the code.
 */
package com.evvavio.utlis;

import android.util.Log;

import com.iflytek.cloud.InitListener;

class IatInitListener implements InitListener {
    final IatManager owner;
    IatInitListener(IatManager owner) {
        this.owner = owner;
    }

    @Override
    public void onInit(int code) {
        if (owner.callback != null) {
            owner.callback.onInit(code, "");
        }
        Log.d(IatManager.TAG, "SpeechRecognizer init() code = " + code);
    }
}
