/*
 * Panel listener for the transit list view that reacts to panel state changes. It updates the
 * header, the scroll layout's gesture flags and the detail view height, and reports an index to
 * the selection listener. It lets the panel intercept touches only inside the view pager.
 */
package com.evvavio.views.component;

import android.util.Log;
import android.view.View;

import com.velsanix.foundation.utils.UiUtils;

/**
 * DXSubwayRouteTransitListView
 */
class ScrollStatusListener implements SlidingPanelListener {

    private final DXSubwayRouteTransitListView view;

    ScrollStatusListener(DXSubwayRouteTransitListView v) {
        view = v;
    }

    @Override
    public void onSlideOffset(float offset) {

    }

    @Override
    public void onScrollPosition(int pos) {

    }

    @Override
    public void onStateChanged(PanelState panelState) {
        int index = 0;
        // EXIT shows the header with route_detailed_3x.png, reports index 0, re-enables exit,
        // upward movement and pointer interception, then returns early.
        if (panelState.equals(PanelState.EXIT)) {
            view.updateHeader("路线详情", "route_detailed_3x.png");
            if (view.selectionListener != null) view.selectionListener.onIndexSelected(0);
            view.scrollLayout.setExitEnabled(true);
            view.scrollLayout.setUpAllowed(true);
            view.scrollLayout.setPointerInterceptAllowed(true);
            return;
        }
        // OPENED reports index 1 with a 140 dp detail view; CLOSED reports index 2, disables
        // upward movement and interception, and sets the detail height to -1.
        if (panelState.equals(PanelState.OPENED)) {
            view.scrollLayout.setExitEnabled(false);
            view.routeDetailView.setHeight(UiUtils.dpToPx(140));
            index = 1;
        }
        if (panelState.equals(PanelState.CLOSED)) {
            view.scrollLayout.setExitEnabled(false);
            view.scrollLayout.setUpAllowed(false);
            view.scrollLayout.setPointerInterceptAllowed(false);
            view.routeDetailView.setHeight(-1);
            index = 2;
        }
        view.updateHeader("显示地图", "route_show_map_3x.png");
        if (view.selectionListener != null) {
            // A visible status text overrides the computed index, and 0 is reported instead.
            if (view.statusText.getVisibility() == View.VISIBLE) {
                view.selectionListener.onIndexSelected(0);
            } else {
                view.selectionListener.onIndexSelected(index);
            }
        }
        Log.d("ScrollLayoutStatus", "" + panelState);
    }

    @Override
    public boolean shouldIntercept(float x, float y) {
        // Without a view pager the panel never intercepts.
        if (view.viewPager != null) {
            return view.isPointInView(view.viewPager, x, y);
        }
        return false;
    }
}
