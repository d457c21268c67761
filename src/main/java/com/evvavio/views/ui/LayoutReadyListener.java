/*
 * On each global layout pass, sets up the POI results panel once. It resets the scroll offsets,
 * jumps the panel open and gives the list a height of 240 dp. The searchPending flag guards the
 * setup, so later passes do nothing while it stays true.
 */
package com.evvavio.views.ui;

import android.view.ViewTreeObserver;

import com.velsanix.foundation.utils.UiUtils;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AMapShowPoisViewController controller;

    LayoutReadyListener(AMapShowPoisViewController controller) {
        this.controller = controller;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        if (!this.controller.searchPending) {
            this.controller.resetScrollOffsets();
            this.controller.scrollLayout.jumpToOpened();
            this.controller.resultListView.setListHeight(UiUtils.dpToPx(240));
            this.controller.searchPending = true;
        }
    }
}
