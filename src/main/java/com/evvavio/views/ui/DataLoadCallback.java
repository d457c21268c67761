package com.evvavio.views.ui;

import com.evvavio.model.PoiListItem;
import com.evvavio.model.SearchCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Places found around the selected point fill the result list; a failed search leaves it empty.
 */
class DataLoadCallback implements SearchCallback {
    final AMapSelectPointViewController controller;

    DataLoadCallback(AMapSelectPointViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onPoisFound(List<PoiListItem> items) {
        controller.showResults(items);
    }

    @Override
    public void onError(int code, String message) {
        controller.showResults(new ArrayList<PoiListItem>());
    }
}
