/*
 * Adds an exit confirmation to a navigation map. confirmExit either resets at once and runs the
 * callback, or pauses and shows a single confirm dialog wired to the callback. Pause, reset and
 * resume go to the NavigationSession singleton, and subclasses override them.
 */
package com.evvavio.views.navigation;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.map.interfaces.MapCommandCallback;
import com.evvavio.model.NavigationSession;

/**
 *
 * 普通室内导航地图
 *
 */

public class AMapBaseNaviViewController extends AMapBaseViewController {
    /**
     * Non-null while a dialog created by confirmExit exists. It is cleared only on the back path.
     */
    protected MessageDialog exitDialog = null;

    public AMapBaseNaviViewController() {
        // keepAlive is turned on for every navigation controller.
        keepAlive = true;
    }


    public void confirmExit(boolean back, MapCommandCallback callback) {

        // The back path skips confirmation: it closes any dialog, resets, and runs the callback
        // with null.
        if (back) {
            if (exitDialog != null) {
                exitDialog.dismiss();
                exitDialog = null;
            }

            resetNavi();

            if (callback != null) {
                callback.run(null);
            }
            return;
        }

        // Navigation is paused on every non-back call, but a second dialog is never made while one
        // exists.
        pauseNavi();

        if (exitDialog == null) {
            exitDialog = new MessageDialog(getActivity(), "确定退出导航？", "确定", "取消", new ConfirmDialogListener(this, callback));

            exitDialog.show();
        }

    }


    protected void pauseNavi() {
        NavigationSession.getInstance().pauseNavi();
    }

    protected void resetNavi() {
        NavigationSession.getInstance().destroy();
        MapConfig.getInstance().trackingEnabled = false;
    }

    protected void resumeNavi() {
        NavigationSession.getInstance().resumeNavi();
    }

    protected void hideExitDialog() {
        if (exitDialog != null) {
            // Simulates a press on button 1. The field is not cleared here.
            exitDialog.notifyClick(1);
        }
    }
}
