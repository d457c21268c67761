package com.evvavio.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.interfaces.view.LoadingView;

/**
 * The one loading window over the map: an animation with the load's progress, shown while the
 * data of a building or floor loads. While it is open (currentPopup not null) the map states do
 * not open their pages.
 */
public class DXPopupWindowManager {

    /** Animation style the window opens and closes with. */
    public static final int popupStyle = android.R.style.Animation_Dialog;

    private static DXPopupWindowManager instance = null;

    /** The open window; null when none is shown. */
    public PopupWindow currentPopup = null;

    /** Id of the building or floor whose data the open window waits for. */
    private String dataId = null;
    private TextView progressText = null;

    public static DXPopupWindowManager getInstance() {
        if (instance == null) {
            instance = new DXPopupWindowManager();
        }
        return instance;
    }

    /**
     * Opens the window over anchor's window at gravity and offset (x, y). While a window for the
     * same dataId is open nothing changes; a window for another id is replaced.
     */
    public void showPopup(View anchor, String dataId, int gravity, int x, int y, int style) {
        if (currentPopup != null && currentPopup.isShowing() && dataId != null && dataId.equals(this.dataId)) {
            return;
        }
        dismiss();
        Context context = anchor.getContext();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(UiUtils.dpToPx(20), UiUtils.dpToPx(16), UiUtils.dpToPx(20), UiUtils.dpToPx(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(204, 0, 0, 0));
        background.setCornerRadius(UiUtils.dpToPx(10));
        content.setBackground(background);

        LoadingView loadingView = new LoadingView(context);
        content.addView(loadingView, new LinearLayout.LayoutParams(UiUtils.dpToPx(60), UiUtils.dpToPx(60)));
        loadingView.startLoading();

        progressText = new TextView(context);
        progressText.setTextColor(UiUtils.colorWhite);
        progressText.setTextSize(14);
        progressText.setGravity(Gravity.CENTER);
        progressText.setText("正在加载数据，请稍等...");
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = UiUtils.dpToPx(10);
        content.addView(progressText, textParams);

        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(style);
        window.setFocusable(false);
        window.setOutsideTouchable(false);
        this.dataId = dataId;
        currentPopup = window;
        window.showAtLocation(anchor, gravity, x, y);
    }

    /** Shows the load's progress in percent in the open window. */
    public void updateProgress(int progress) {
        if (currentPopup != null && progressText != null) {
            progressText.setText("正在加载数据 " + progress + "%");
        }
    }

    /** Closes the open window; does nothing when none is open. */
    public void dismiss() {
        if (currentPopup != null) {
            if (currentPopup.isShowing()) {
                currentPopup.dismiss();
            }
            currentPopup = null;
        }
        progressText = null;
        dataId = null;
    }
}
