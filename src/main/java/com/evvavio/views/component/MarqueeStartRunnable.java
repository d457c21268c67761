/*
 * Delayed step that resets the text view's scroll position and starts its scroll again.
 */
package com.evvavio.views.component;

class MarqueeStartRunnable implements Runnable {

    final MarqueeFlipCallback callback;

    MarqueeStartRunnable(MarqueeFlipCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.textView.resetScroll();
        callback.textView.requestScroll();
    }
}
