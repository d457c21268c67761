/*
 * Handles a tap on the search results header. If a last command is stored, it is rerun through
 * onPendingCall. Otherwise the markers are cleared, dragging the panel up is blocked, and an empty
 * list shows the search-failed, tap-to-retry message.
 */
package com.evvavio.views.ui;

import com.evvavio.views.component.OnSearchResultHeaderClickListener;

import java.util.ArrayList;

class RetrySearchListener implements OnSearchResultHeaderClickListener {
    final AMapShowPoisViewController controller;

    RetrySearchListener(AMapShowPoisViewController controller) {
        this.controller = controller;
    }

    @Override // com.evvavio.views.component.OnSearchResultHeaderClickListener
    public void onHeaderClick() {
        if (this.controller.lastCommand != null) {
            this.controller.onPendingCall(this.controller.lastCommand);
            return;
        }
        this.controller.clearPoiLayer();
        this.controller.scrollLayout.setPointerInterceptAllowed(false);
        this.controller.scrollLayout.setUpAllowed(false);
        this.controller.resultListView.setResultsWithMessage(new ArrayList(), "搜索失败，点击重试");
    }
}
