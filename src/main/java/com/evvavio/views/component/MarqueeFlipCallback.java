/*
 * Runs when a text item finishes its horizontal scroll and schedules the marquee's next step on
 * the marquee's handler after flipInterval. With no handler it only logs and schedules nothing.
 */
package com.evvavio.views.component;

import android.util.Log;

import java.util.List;

class MarqueeFlipCallback implements TextHorizontalCallback {

    final MarqueeView marquee;
    final List items;
    final TextHorizontalView textView;
    final int index;

    MarqueeFlipCallback(MarqueeView m, List items, TextHorizontalView v, int index) {
        this.marquee = m;
        this.items = items;
        this.textView = v;
        this.index = index;
    }

    @Override
    public void onAnimationFinished() {
        if (marquee.handler != null) {
            // With a single item there is nothing to flip to, so the same text view's scroll is
            // restarted instead.
            if (items.size() == 1) {
                marquee.handler.postDelayed(new MarqueeStartRunnable(this), marquee.flipInterval);
            } else {
                int displayedIndex;
                // Wraps to the first item after the last: with 3 items, index 2 gives
                // displayedIndex 0 and index 1 gives 2.
                if (index + 1 == items.size()) {
                    displayedIndex = 0;
                } else {
                    displayedIndex = index + 1;
                }
                marquee.displayedIndex = displayedIndex;
                marquee.handler.postDelayed(new MarqueeFlipRunnable(this), marquee.flipInterval);
            }
        } else {
            Log.i("onAnimationEnd", "handler equals null return");
        }
    }

}
