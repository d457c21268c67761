/*
 * Animator listener that dismisses the voice recognition view when the animation it is attached to
 * ends.
 */
package com.evvavio.views.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ExpandAnimListener extends AnimatorListenerAdapter {

    final DXVoiceRecognitionView view;

    ExpandAnimListener(DXVoiceRecognitionView v) {
        view = v;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        view.dismiss();
    }

}
