/*
 * Builds the whole sheet in code: builder() creates the dialog, a white column holding the
 * optional title and the items, and a separate cancel row below it, then fixes the window to the
 * bottom edge at full screen width. addSelectItem only stores items, and show() turns them into
 * rows each time it runs. setRedTitle, setCancelable, setCanceledOnTouchOutside and
 * setOnDissListener act on the dialog and views that builder() creates.
 */
package com.torreren.volunteer.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torreren.volunteer.R;
import com.torreren.volunteer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom action sheet: call builder() first, then add the items and show(). Each item closes the
 * sheet before its listener runs; "取消" only closes it.
 */
public class SelectDialog {

    private final Context context;
    private Dialog dialog;
    private LinearLayout itemLayout;
    private TextView titleView;
    private final List<SelectItem> items = new ArrayList<>();

    public SelectDialog(Context context) {
        this.context = context;
    }

    public SelectDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int margin = dp(8);
        // Padding on the sides and bottom only, so the sheet sits inset from the screen edges.
        root.setPadding(margin, 0, margin, margin);

        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffffff));
        root.addView(itemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The title row is always child 0 of itemLayout, shown or not; fillItems depends on that.
        titleView = newRow("照片仅可修改一次", R.color.color_FF5252, 13);
        titleView.setVisibility(View.GONE);
        itemLayout.addView(titleView);

        TextView cancel = newRow("取消", R.color.color_333333, 17);
        cancel.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffffff));
        // dialog is still null at this point, but the lambda reads the field only when clicked,
        // after builder() has set it.
        cancel.setOnClickListener(v -> dialog.dismiss());
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
        cancelParams.topMargin = margin;
        root.addView(cancel, cancelParams);

        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // Transparent window background so only the white rows and the gap between them show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full screen width in px; x and y of 0 put the sheet flush with the bottom edge.
            lp.width = context.getResources().getDisplayMetrics().widthPixels;
            lp.x = 0;
            lp.y = 0;
            window.setAttributes(lp);
        }
        return this;
    }

    private TextView newRow(String text, int colorRes, int textSizeSp) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(ContextCompat.getColor(context, colorRes));
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // Keeps rows at least 50 dp tall; this matters for the title, which has wrap-content
        // height.
        row.setMinHeight(dp(50));
        return row;
    }

    private int dp(int value) {
        return Utils.dip2px(context, value);
    }

    /**
     * Shows the red warning line above the items: the photo can be changed only once.
     */
    public SelectDialog setRedTitle() {
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public SelectDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public SelectDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Items are listed in the order added; the listener gets the item's index in that order.
     */
    public SelectDialog addSelectItem(String name, SelectItemColor color, OnSelectItemClickListener listener) {
        // Only stored here; rows are built in show(), so an item added after show() appears at the
        // next show().
        items.add(new SelectItem(name, color, listener));
        return this;
    }

    public void setOnDissListener(OnDissListener listener) {
        // Replaces any earlier dismiss listener; with a null listener, dismissing does nothing
        // extra. It runs when an item, cancel or anything else dismisses the sheet.
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDiss();
            }
        });
    }

    public boolean isShowing() {
        // False before builder() has been called.
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        fillItems();
        dialog.show();
    }

    private void fillItems() {
        // Rows after the title are rebuilt, so a second show() does not repeat them.
        itemLayout.removeViews(1, itemLayout.getChildCount() - 1);
        for (int i = 0; i < items.size(); i++) {
            SelectItem item = items.get(i);
            // Dividers go between rows: before every item but the first, and before the first as
            // well when the title is visible.
            if (i > 0 || titleView.getVisibility() == View.VISIBLE) {
                View line = new View(context);
                line.setBackgroundColor(ContextCompat.getColor(context, R.color.color_EEEEEE));
                itemLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView row = newRow(item.name, item.color.colorRes, 17);
            // The loop variable changes, so each click lambda needs its own final copy of the
            // index.
            final int which = i;
            row.setOnClickListener(v -> {
                dialog.dismiss();
                if (item.listener != null) {
                    item.listener.onClick(which);
                }
            });
            // Item rows get a fixed 50 dp height; the title row has default params, so its height
            // comes from its content.
            itemLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        }
    }

    public interface OnSelectItemClickListener {
        void onClick(int which);
    }

    public interface OnDissListener {
        void onDiss();
    }

    /**
     * Each constant carries the color resource used for its row's text.
     */
    public enum SelectItemColor {
        lightblack(R.color.color_333333);

        private final int colorRes;

        SelectItemColor(int colorRes) {
            this.colorRes = colorRes;
        }
    }

    /**
     * Holds one addSelectItem call until fillItems turns it into a row.
     */
    private static class SelectItem {
        final String name;
        final SelectItemColor color;
        final OnSelectItemClickListener listener;

        SelectItem(String name, SelectItemColor color, OnSelectItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }
}
