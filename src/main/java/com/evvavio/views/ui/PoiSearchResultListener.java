/*
 * Applies POI search outcomes to the results screen. An error or an empty result clears the POI
 * layer, blocks pulling the panel up and shows a message in the list. A non-empty result shows the
 * header, draws markers, fills the list, enables dragging and selects the first row. Every path
 * ends with the content background set to cornerBackground.
 */
package com.evvavio.views.ui;

import com.evvavio.model.PoiListItem;
import com.evvavio.model.SearchResultListener;

import java.util.ArrayList;
import java.util.List;

class PoiSearchResultListener implements SearchResultListener {
    final AMapShowPoisViewController controller;

    PoiSearchResultListener(AMapShowPoisViewController controller) {
        this.controller = controller;
    }

    @Override // com.evvavio.model.SearchResultListener
    public void onError(String msg) {
        this.controller.contentLayout.setBackground(this.controller.cornerBackground);
        this.controller.clearPoiLayer();
        this.controller.scrollLayout.setTouchEnabled(true);
        this.controller.scrollLayout.setPointerInterceptAllowed(false);
        this.controller.scrollLayout.setUpAllowed(false);
        // A new empty list is passed, so the list shows only the error message.
        this.controller.resultListView.setResultsWithMessage(new ArrayList(), msg);
    }

    @Override // com.evvavio.model.SearchResultListener
    public void onResults(List<PoiListItem> results) {
        if (results.size() > 0) {
            this.controller.titleRow.setVisibility(0);
            this.controller.divider.setVisibility(0);
            this.controller.clearPoiLayer();
            this.controller.showPoiMarkers(results);
            // Map padding is set to 100, 100, 100 and 300, with the last value larger than the
            // other three.
            this.controller.mapFragment.setPadding(100, 100, 100, 300);
            this.controller.resultListView.setResults(results);
            this.controller.scrollLayout.setTouchEnabled(true);
            this.controller.scrollLayout.setPointerInterceptAllowed(true);
            this.controller.scrollLayout.setUpAllowed(true);
            // Index 0 exists because this branch needs at least one result.
            this.controller.resultListView.selectItem(0);
        } else {
            this.controller.clearPoiLayer();
            this.controller.scrollLayout.jumpToClosed();
            this.controller.scrollLayout.setPointerInterceptAllowed(false);
            this.controller.scrollLayout.setUpAllowed(false);
            // The empty list itself is passed along with the fixed no-results message.
            this.controller.resultListView.setResultsWithMessage(results, "没有查到相关结果");
        }
        this.controller.contentLayout.setBackground(this.controller.cornerBackground);
    }
}
