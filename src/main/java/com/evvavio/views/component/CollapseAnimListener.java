/*
 * Animator listener that dismisses the voice recognition view as soon as its animation ends.
 */
package com.evvavio.views.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CollapseAnimListener extends AnimatorListenerAdapter {

    final DXVoiceRecognitionView view;

    CollapseAnimListener(DXVoiceRecognitionView v) {
        view = v;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        view.dismiss();
    }

}
