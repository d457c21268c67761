/*
 * Delayed step that shows the marquee's next child; when the finished item was at index 0, it
 * first stops and restarts flipping.
 */
package com.evvavio.views.component;

class MarqueeFlipRunnable implements Runnable {

    final MarqueeFlipCallback callback;

    MarqueeFlipRunnable(MarqueeFlipCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.index == 0) {
            callback.marquee.stopFlipping();
            callback.marquee.startFlipping();
        }
        callback.marquee.showNext();
    }
}
