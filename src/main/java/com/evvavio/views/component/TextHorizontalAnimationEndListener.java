/*
 * Animator listener bound to a TextHorizontalView that calls the view's scrollListener when the
 * animation ends, including after a cancel, and skips the call when no listener is set.
 */
package com.evvavio.views.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class TextHorizontalAnimationEndListener extends AnimatorListenerAdapter {

    final TextHorizontalView view;
    TextHorizontalAnimationEndListener(TextHorizontalView textHorizontalView) {
        this.view = textHorizontalView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (view.scrollListener != null) {
            view.scrollListener.onAnimationFinished();
        }
    }
}
