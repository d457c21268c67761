/*
 * Shows a two-button MessageDialog whose clicks go to a NaviExitConfirmListener bound to this
 * object.
 */
package com.evvavio.views.component;

import android.content.Context;

import com.velsanix.foundation.utils.MessageDialog;

public class NaviExitConfirmDialog {

    private MessageDialog dialog;

    public void showExitConfirm(Context context) {
        // Each call builds a new dialog and replaces the stored reference.
        this.dialog = new MessageDialog(context, "确定要退出本次导航吗？", "取消", "确定",
                new NaviExitConfirmListener(this));
        this.dialog.show();
    }

    public void onConfirmExit() {
    }

    public void onCancelExit() {
    }
}
