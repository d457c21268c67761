/*
 * Listener for a route detail layout's expanded and top state and its bounds.
 */
package com.evvavio.views.component;

public interface RouteDetailLayoutListener {

    void onStateChanged(boolean isExpended, boolean isTop);
    void onBoundsChanged(int left, int top, int right, int bottom);

}
