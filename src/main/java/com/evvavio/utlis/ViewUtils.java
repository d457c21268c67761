/*
 * Static helpers that build LinearLayouts with a given orientation, size and optional background
 * colour, return the trimmed text of an EditText, and reject clicks that come too close together
 * by using one shared timestamp.
 */
package com.evvavio.utlis;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ViewUtils {

    private static final int MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    public static LinearLayout createLayout(Context context, int orientation, int width, int height) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        // The width and height are wrapped in plain ViewGroup params first, so the result has only
        // those sizes and no weight.
        layout.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(width, height)));
        return layout;
    }

    public static LinearLayout createLayoutWithBackground(Context context, int orientation, int background, int width, int height) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setBackgroundColor(background);
        layout.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(width, height)));
        return layout;
    }

    public static String getTrimmedText(EditText editText) {

        // A null view, null text or whitespace-only text all give an empty string.
        if (editText == null || editText.getText() == null || editText.getText().toString().trim().equals(""))
            return "";
        return editText.getText().toString().trim();
    }

    /**
     * 防止点击太快而导致重复操作的情况
     * @return true：为点击太快，false：不是点击太快
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Clicks 500 ms or more apart are not fast. For example, a last click at 1000 and a click
        // now at 1300 gives 300, so the method returns true. The timestamp is updated on every
        // call, rejected ones included, so steady fast taps keep being rejected.
        boolean fastClick = time - lastClickTime >= MIN_INTERVAL_MS;
        lastClickTime = time;
        return !fastClick;
    }

}
