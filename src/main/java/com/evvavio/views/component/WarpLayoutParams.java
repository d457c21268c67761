/*
 * Settings for the wrapping layout: line count, horizontal and vertical spacing, and a single-line
 * flag, each with a fixed default.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.util.AttributeSet;

final class WarpLayoutParams {

    int lines = 1;

    float horizontalSpacing = 10.0f;
    float verticalSpacing = 20.0f;

    boolean singleLine = false;

    WarpLayoutParams() {

    }

    WarpLayoutParams(Context c, AttributeSet attrs) {
    }

}
