/*
 * Handles bus navigation messages on the controller. What 0 puts the bundle's navi_info text into
 * the tip view. What 1 closes the exit dialog and reports the finished route. Any other what value
 * does nothing.
 */
package com.evvavio.views.navigation;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evvavio.api.DXMapApi;

class BusNaviHandler extends Handler {
    final AMapBusNaviViewController controller;

    BusNaviHandler(AMapBusNaviViewController controller) {
        this.controller = controller;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int i = msg.what;
        if (i == 0) {
            controller.tipView.setTipText(msg.getData().getString("navi_info"));
            return;
        }
        if (i == 1) {
            controller.hideExitDialog();
            DXMapApi.getInstance().HandleMapRouteFinished();
            // Only the bit with value 2 counts: routeState 3 shows the arrived layout and relabels
            // the button, while routeState 1 does not.
            if ((controller.routeState & 2) != 0) {
                controller.arrivedLayout.setVisibility(View.VISIBLE);
                controller.naviButton.setLabelText("\u5bfc\u822a\u7ed3\u675f");
            }
        }
    }
}
