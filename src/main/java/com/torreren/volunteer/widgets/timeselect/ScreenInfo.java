/*
 * Reads the activity's display height in pixels once, when constructed, and returns that stored
 * value from getHeight.
 */
package com.torreren.volunteer.widgets.timeselect;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the activity's display in pixels.
 */
public class ScreenInfo {

    private final int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Captured only here, so a later rotation or window resize does not change what getHeight
        // returns.
        height = metrics.heightPixels;
    }

    public int getHeight() {
        return height;
    }
}
