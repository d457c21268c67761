/*
 * A RelativeLayout that tells a TouchDownCallback each time a touch sequence starts anywhere
 * inside it, before any child sees the event, then dispatches as usual so children still get it.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class BitmainRelativeLayout extends RelativeLayout {
    private TouchDownCallback touchListener;

    public BitmainRelativeLayout(Context ctxt) {
        super(ctxt);
    }

    public BitmainRelativeLayout(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }

    public BitmainRelativeLayout(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
    }

    public void setTouchListener(TouchDownCallback callback2) {
        this.touchListener = callback2;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Action 0 is MotionEvent.ACTION_DOWN; moves and ups never trigger the callback, and a
        // null listener is skipped.
        if (ev.getAction() == 0 && this.touchListener != null) {
            this.touchListener.onDone();
        }

        return super.dispatchTouchEvent(ev);
    }
}
