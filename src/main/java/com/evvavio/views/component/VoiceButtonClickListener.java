package com.evvavio.views.component;

import android.view.View;

/**
 * Close button of the voice panel: stops recognition, hides the panel and tells the listener the
 * voice input has ended.
 */
class VoiceButtonClickListener implements View.OnClickListener {
    final DXVoiceRecognitionView owner;

    VoiceButtonClickListener(DXVoiceRecognitionView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
        if (owner.listener != null) {
            owner.listener.onVoiceStop();
        }
    }
}
