/*
 * Click handler that forwards a tap to the transit list view's action listener, if one is set,
 * ignoring rapid repeated taps reported by ViewUtils.isFastClick.
 */
package com.evvavio.views.component;

import android.view.View;

import com.evvavio.utlis.ViewUtils;

/**
 * DXSubwayRouteTransitListView
 */
class ListTransitClickListener implements View.OnClickListener {

    private final DXSubwayRouteTransitListView view;

    ListTransitClickListener(DXSubwayRouteTransitListView v) {
        view = v;
    }

    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) return;
        if (view.listener != null) {
            view.listener.onAction();
        }
    }

}
