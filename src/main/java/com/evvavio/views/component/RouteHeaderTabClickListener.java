/*
 * Handles a tap on one route tab: it drops the tap when ViewUtils reports a too-fast click,
 * otherwise reads the tab's Integer tag as its index and highlights that tab.
 */
package com.evvavio.views.component;

import android.view.View;

import com.evvavio.utlis.ViewUtils;

/**
 * Click listener for the tabs
 */
class RouteHeaderTabClickListener implements View.OnClickListener {
    final RouteHeaderView owner;

    RouteHeaderTabClickListener(RouteHeaderView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (ViewUtils.isFastClick()) {
            //防止快速点击
            return;
        }
        int index = (int) view.getTag();
        owner.highlightTab(index);
    }
}
