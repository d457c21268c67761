/*
 * Collects the views of one row of the wrapping layout, tracking the row's total width and its
 * tallest child's height.
 */
package com.evvavio.views.component;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class WarpLine {

    final DXWarpLayout layout;

    List<View> views;

    int width;

    int height;

    WarpLine(DXWarpLayout l) {
        layout = l;
        views = new ArrayList<>();
        // Width starts from the layout's left and right padding.
        width = layout.getPaddingLeft() + layout.getPaddingRight();
        height = 0;
    }

    final void addView(View v) {
        // Spacing goes only between views: two views 50 wide with spacing 10 add 110 to the
        // padding. Measured sizes are used, so children must be measured before they are added.
        if (views.size() != 0) {
            width += layout.config.horizontalSpacing;
        }
        height = height > v.getMeasuredHeight() ? height : v.getMeasuredHeight();
        width += v.getMeasuredWidth();
        views.add(v);
    }

}
