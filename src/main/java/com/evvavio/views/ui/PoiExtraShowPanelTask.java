/*
 * Reads the shown target's name, label and address from the pending command and writes them into
 * the panel's views. The pending command must be set before the task runs, because run() reads it
 * without a null check.
 */
package com.evvavio.views.ui;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.UiUtils;

/**
 * Fills the POI panel from controller.pendingCommand: name (with its label chip), address, and the
 * name as the search field's text. It touches views, so it runs on the main thread.
 */
class PoiExtraShowPanelTask implements Runnable {
    final AMapPoiExtraViewController controller;

    PoiExtraShowPanelTask(AMapPoiExtraViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        String name = controller.pendingCommand.getString("targetName", "");
        String attr = controller.pendingCommand.getString("lable", "");
        // A missing or empty label adds no chip, so the name row then holds only the name.
        if (attr != null && attr.length() > 0) {
            TextView textView = new TextView(controller.getContext());
            textView.setText(attr);
            textView.setTextColor(UiUtils.colorBlue);
            textView.setTextSize(10.0F);
            textView.setPadding(UiUtils.dpToPx(3), 0, UiUtils.dpToPx(3), 0);
            // setMaxWidth takes pixels, so the chip is capped at 300 px whatever the density; a
            // longer label ends in an ellipsis.
            textView.setMaxWidth(300);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setBackground(UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(3), 1, UiUtils.colorBlue));
            // -2 is WRAP_CONTENT for both sides; the weight lets the chip take part of the row's
            // spare width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.weight = 2.0F;
            params.gravity = android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL;
            controller.nameRow.addView(textView, params);
        }
        controller.nameView.setText(name);
        controller.addressView.setText(controller.pendingCommand.getString("targetAddress", ""));
        if (controller.searchView != null) {
            // With an empty name, the search field shows the generic prompt as its hint.
            controller.searchView.setHint(name.length() == 0 ? "输入要查询位置" : name);
        }
    }
}
