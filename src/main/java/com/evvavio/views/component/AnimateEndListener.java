/*
 * Animator listener that dismisses the voice recognition view when the hide animation finishes.
 */
package com.evvavio.views.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimateEndListener extends AnimatorListenerAdapter {

    final AnimateClickListener outer;

    AnimateEndListener(AnimateClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Reaches the view through the click listener, so no separate view reference is kept.
        outer.view.dismiss();
    }
}
