package com.torreren.volunteer.widgets.ocrui.util;

import android.content.res.Resources;

public class DimensionUtil {

    /**
     * dp to pixels with the screen density, rounded to the nearest pixel.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
