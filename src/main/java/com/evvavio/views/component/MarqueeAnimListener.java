/*
 * Animation listener for the marquee: when an animation ends it logs the displayed index and item
 * count, then calls switchChild with both.
 */
package com.evvavio.views.component;

import android.util.Log;
import android.view.animation.Animation;

class MarqueeAnimListener implements Animation.AnimationListener {

    final MarqueeView marquee;
    /**
     * Item count fixed at construction; later changes to the marquee's list are not reflected
     * here.
     */
    final int size;

    MarqueeAnimListener(MarqueeView marquee, int size) {
        this.marquee = marquee;
        this.size = size;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.i("onAnimationEnd", "mCurrentIndex:" + marquee.displayedIndex + ", size:" + size);
        marquee.switchChild(marquee.displayedIndex, size);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
