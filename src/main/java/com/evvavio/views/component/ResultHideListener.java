package com.evvavio.views.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End of the voice panel's fade-out after a recognized result has gone to the listener: the panel is dismissed and
 * the listener told the voice input has ended.
 */
class ResultHideListener extends AnimatorListenerAdapter {
    final DXVoiceRecognitionView owner;

    ResultHideListener(DXVoiceRecognitionView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.animate().setListener(null);
        owner.dismiss();
        if (owner.listener != null) {
            owner.listener.onVoiceStop();
        }
    }
}
