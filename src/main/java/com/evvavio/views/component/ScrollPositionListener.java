/*
 * Turns padding changes of the scroll layout into updates: the bottom padding goes to
 * slidingListener as the scroll position, then the at-top flag is refreshed from
 * contentScrollView's scrollY being zero.
 */
package com.evvavio.views.component;

class ScrollPositionListener implements OnPaddingChangeListener {
    final DXScrollLayout layout;

    ScrollPositionListener(DXScrollLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPaddingChanged(int left, int top, int right, int bottom) {
        // Padding changes that arrive before contentScrollView exists are dropped without notifying
        // anyone.
        if (layout.contentScrollView == null)
            return;
        if (layout.slidingListener != null)
            layout.slidingListener.onScrollPosition(bottom);
        layout.setListAtTop(layout.contentScrollView.getScrollY() == 0);
    }
}
