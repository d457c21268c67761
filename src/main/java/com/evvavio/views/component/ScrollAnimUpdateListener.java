/*
 * Animator update listener that turns the animated value into a horizontal offset for the text
 * view and requests a redraw.
 */
package com.evvavio.views.component;

import android.animation.ValueAnimator;

class ScrollAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final TextHorizontalView view;
    final int distance;

    ScrollAnimUpdateListener(TextHorizontalView view, int distance) {
        this.view = view;
        this.distance = distance;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        // The offset moves leftward: a value of 0.5 with distance 200 sets scrollX to -100.
        view.scrollX = -value * distance;
        view.postInvalidate();
    }

}
