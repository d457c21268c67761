package com.evvavio.views.component;

class ScrollPositionListener implements OnPaddingChangeListener {
    final DXScrollLayout layout;

    ScrollPositionListener(DXScrollLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPaddingChanged(int left, int top, int right, int bottom) {
        // Padding changes that arrive before contentView exists are dropped without notifying
        // anyone.
        if (layout.contentView == null)
            return;
        if (layout.scrollChangedListener != null)
            layout.scrollChangedListener.onScrollChanged(bottom);
        // Only bottom padding is reported. Content counts as at the top when its scrollY is 0.
        layout.updateContentAtTop(layout.contentView.getScrollY() == 0);
    }
}
