/*
 * Copies the controller's groupId to the system clipboard on click and shows a short toast
 * confirming the copy.
 */
package com.evvavio.views.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.evvavio.utlis.ViewUtils;

/**
 * 复制组队口令点击监听器
 */
class CopyGroupCodeClickListener implements android.view.View.OnClickListener {

    final DXSharePositionViewController controller;

    CopyGroupCodeClickListener(DXSharePositionViewController parent) {
        controller = parent;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks, as judged by ViewUtils.isFastClick, are dropped before any
        // clipboard work.
        if (ViewUtils.isFastClick()) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) controller.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Copies controller.groupId as plain text under the label "text".
            ClipData mClipData = ClipData.newPlainText("text", controller.groupId);
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData);
        }
        // The toast is shown whether or not the clipboard service was available.
        Toast.makeText(controller.getActivity(),"组队口令已复制",Toast.LENGTH_SHORT).show();
    }
}
