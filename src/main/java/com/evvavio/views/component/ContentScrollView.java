/*
 * A ScrollView that, on attach, registers with its nearest DXScrollLayout ancestor, relays every
 * scroll change to an OnPaddingChangeListener, and ignores touches while its direct DXScrollLayout
 * parent reports PanelState.OPENED.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ScrollView;

public class ContentScrollView extends ScrollView {
    private OnPaddingChangeListener scrollListener;

    public ContentScrollView(Context context) {
        super(context);
    }

    public ContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be set before the view first scrolls, because onScrollChanged calls the listener with
     * no null check.
     */
    public void setScrollListener(OnPaddingChangeListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // register with the nearest enclosing DXScrollLayout
        for(ViewParent parent = this.getParent(); parent != null; parent = parent.getParent()) {
            // The break means only the closest DXScrollLayout registers this view, never an outer
            // one as well.
            if (parent instanceof DXScrollLayout) {
                ((DXScrollLayout)parent).attachContentView(this);
                break;
            }
        }

    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        this.scrollListener.onPaddingChanged(left, top, oldLeft, oldTop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ViewParent parent = this.getParent();
        // Only the immediate parent is checked here, unlike the ancestor walk on attach.
        if (parent instanceof DXScrollLayout) {
            PanelState state = ((DXScrollLayout)parent).getPanelState();
            if (state == PanelState.OPENED) {
                // Returning false without calling super leaves the touch unconsumed, so the view
                // cannot scroll while the panel is open.
                return false;
            }
        }

        return super.onTouchEvent(ev);
    }
}
