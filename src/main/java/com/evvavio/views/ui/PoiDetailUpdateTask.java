/*
 * Fills the POI detail panel from the controller's pendingCommand, putting the title passed in
 * before the address. It adds an optional label chip beside the name, sets the search hint, loads
 * or hides the detail web view, then writes the name and address text. It changes views, which
 * Android allows only on the UI thread.
 */
package com.evvavio.views.ui;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.UiUtils;

/**
 * POI详情更新任务
 */
class PoiDetailUpdateTask implements Runnable {

    final AMapPoiDetailViewController controller;
    final String title;

    PoiDetailUpdateTask(AMapPoiDetailViewController parent, String s) {
        controller = parent;
        title = s;
    }

    @Override
    public void run() {
        // A non-empty lable value limits the name text to 510 px and appends a single-line chip at
        // most 300 px wide, cut with an ellipsis at the end, on a white rounded background with a
        // blue border.
        String attr = controller.pendingCommand.getString("lable", "");
        if (attr != null && attr.length() > 0) {
            controller.nameText.setMaxWidth(510);
            TextView textView = new TextView(controller.getContext());
            textView.setText(attr);
            textView.setTextColor(UiUtils.colorBlue);
            textView.setTextSize(10.0F);
            textView.setPadding(UiUtils.dpToPx(3), 0, UiUtils.dpToPx(3), 0);
            textView.setMaxWidth(300);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setBackground(UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(3), 1, UiUtils.colorBlue));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.weight = 2.0F;
            // Gravity 21 combines right with vertical centre, and weight 2 controls how the chip
            // shares the row with the name.
            params.gravity = 21;
            controller.nameRow.addView(textView, params);
            // This one label value also swaps the POI icon for the barrier_free_gray image.
            if (attr.equals("无障碍")) {
                controller.poiIcon.setImageBitmap(BitmapManager.getInstance().getBitmap("barrier_free_gray.png"));
            }
        }

        // searchView may be null. When it exists, its hint is the target name, or a fixed prompt
        // when the name is empty.
        if (controller.searchView != null) {
            String name = controller.pendingCommand.getString("targetName", "");
            if (name.length() == 0) {
                name = "输入要查询位置";
            }
            controller.searchView.setHint(name);
        }

        // A non-empty detailed value is loaded into the web view as a URL; otherwise the web view
        // is hidden.
        String url = controller.pendingCommand.getString("detailed", "");
        if (url != null && url.length() > 0) {
            controller.poiDetailView.setVisibility(android.view.View.VISIBLE);
            controller.poiDetailView.loadUrl(url);
        } else {
            controller.poiDetailView.setVisibility(android.view.View.GONE);
        }

        controller.nameText.setText(controller.pendingCommand.getString("targetName", ""));
        // The address text is the title, a space, then targetAddress, so an empty address leaves
        // the title followed by a trailing space.
        controller.addressText.setText(title + " " + controller.pendingCommand.getString("targetAddress", ""));
    }
}
