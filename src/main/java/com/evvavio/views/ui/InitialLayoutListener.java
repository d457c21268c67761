/*
 * Runs one-time panel setup on the first layout pass that finds pendingRefresh false. It resizes
 * the scroll layout, jumps it to its opened position and sets the member list height to 240 dp. It
 * then sets pendingRefresh, so later layout passes do nothing.
 */
package com.evvavio.views.ui;

import com.velsanix.foundation.utils.UiUtils;

/**
 * 初始布局监听器
 */
class InitialLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {

    final DXSharePositionViewController controller;

    InitialLayoutListener(DXSharePositionViewController parent) {
        controller = parent;
    }

    @Override
    public void onGlobalLayout() {
        if (!controller.pendingRefresh) {
            controller.resizeScrollLayout();
            controller.scrollLayout.jumpToOpenedLayout();
            controller.memberListView.setListHeight(UiUtils.dpToPx(240));
            controller.pendingRefresh = true;
        }
    }
}
