/*
 * Keeps the POI results screen in step with the sliding panel. Panel states decide which header
 * views show, whether exit is allowed, the list height and what setFloorIndex receives. Touch
 * points and slide offsets are checked against the result list.
 */
package com.evvavio.views.ui;

import com.velsanix.foundation.utils.UiUtils;
import com.evvavio.views.component.PanelState;
import com.evvavio.views.component.SlidingPanelListener;

class PoisPanelSlideListener implements SlidingPanelListener {
    final AMapShowPoisViewController controller;

    PoisPanelSlideListener(AMapShowPoisViewController controller) {
        this.controller = controller;
    }

    @Override // com.evvavio.views.component.SlidingPanelListener
    public boolean shouldIntercept(float x, float y) {
        // Interception depends on isOutsideView for the result list. Before the list exists,
        // interception is refused.
        if (this.controller.resultListView != null) {
            return this.controller.isOutsideView(this.controller.resultListView, x, y);
        }
        return false;
    }

    @Override // com.evvavio.views.component.SlidingPanelListener
    public void onSlideOffset(float offset) {
        // While the panel is fully OPENED, any non-negative offset sets the list height to -1, the
        // same value the CLOSED state uses.
        if (this.controller.scrollLayout.getPanelState() == PanelState.OPENED && offset >= 0.0f) {
            this.controller.resultListView.setListHeight(-1);
        }
    }

    @Override // com.evvavio.views.component.SlidingPanelListener
    public void onStateChanged(PanelState state) {
        // EXIT gives the same layout as the close button: header hidden, view-results button
        // shown, exit enabled and 40 dp passed to setFloorIndex. It returns early, so no other
        // branch runs.
        if (state.equals(PanelState.EXIT)) {
            this.controller.titleRow.setVisibility(8);
            this.controller.divider.setVisibility(8);
            this.controller.viewResultsButton.setVisibility(0);
            this.controller.scrollLayout.setExitEnabled(true);
            this.controller.mapFragment.setFloorIndex(UiUtils.dpToPx(40));
            return;
        }
        // OPENED and CLOSED are separate checks, but one enum value can match only one of them.
        // OPENED restores the header, passes 280 dp and gives the list 240 dp.
        if (state.equals(PanelState.OPENED)) {
            this.controller.viewResultsButton.setVisibility(8);
            this.controller.titleRow.setVisibility(0);
            this.controller.divider.setVisibility(0);
            this.controller.mapFragment.setFloorIndex(UiUtils.dpToPx(280));
            this.controller.scrollLayout.setExitEnabled(false);
            this.controller.resultListView.setListHeight(UiUtils.dpToPx(240));
        }
        // CLOSED shows the header and disables exit like OPENED. It leaves setFloorIndex unchanged
        // and sets the list height to -1.
        if (state.equals(PanelState.CLOSED)) {
            this.controller.viewResultsButton.setVisibility(8);
            this.controller.titleRow.setVisibility(0);
            this.controller.divider.setVisibility(0);
            this.controller.scrollLayout.setExitEnabled(false);
            this.controller.resultListView.setListHeight(-1);
        }
    }

    @Override // com.evvavio.views.component.SlidingPanelListener
    public void onScrollPosition(int scrollPosition) {
    }
}
