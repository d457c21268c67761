/*
 * Decides what a vertical fling does to the sliding layout, using y as the vertical velocity and
 * 80 as the cut-off. Flings faster than 80 may exit or open the panel; slower ones, upward flings
 * included, open the panel when the content offset is at least openHeight and close it otherwise.
 */
package com.evvavio.views.component;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScrollFlingListener extends GestureDetector.SimpleOnGestureListener {
    final DXScrollLayout layout;

    ScrollFlingListener(DXScrollLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float x, float y) {
        float velocity = 80.0f;
        if (y > velocity) {
            // A negative scrollY means the content is shifted down. For example, openHeight 300 and
            // scrollY -400 give an offset of 400, past the threshold.
            if (layout.panelState.equals(PanelState.OPENED) && -layout.getScrollY() > layout.openHeight) {
                layout.exit();

            } else if (-layout.getScrollY() <= layout.openHeight) {
                layout.open();
            }
            return true;
        } else if (y < velocity && layout.getScrollY() <= -layout.openHeight) {
            layout.open();
            return true;
        } else if (y < velocity && layout.getScrollY() > -layout.openHeight) {
            layout.close();
            return true;
        }
        return false;
    }
}
