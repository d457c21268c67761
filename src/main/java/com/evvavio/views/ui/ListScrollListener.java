/*
 * Scroll listener for the results list that ignores both scroll-state changes and scroll
 * positions. Both methods are empty, so registering it adds no behaviour to the list.
 */
package com.evvavio.views.ui;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {
    final AMapShowPoisViewController controller;

    ListScrollListener(AMapShowPoisViewController controller) {
        this.controller = controller;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
