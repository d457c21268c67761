/*
 * Swaps the start and end labels of the owning header, then tells the listener through
 * onSwapClicked; taps that ViewUtils flags as too fast are ignored.
 */
package com.evvavio.views.component;

import android.view.View;

import com.evvavio.utlis.ViewUtils;

/**
 * Click listener for the swap points icon
 */
class SwapPointsClickListener implements View.OnClickListener {
    final RouteHeaderView owner;

    SwapPointsClickListener(RouteHeaderView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        if (ViewUtils.isFastClick()) {
            //防止快速点击
            return;
        }

        // Both texts are read before either is written, so start "A" and end "B" become "B" and
        // "A"; an empty label is not copied across.
        CharSequence startV = owner.startPointView.getText();
        CharSequence destinationV = owner.endPointView.getText();

        owner.setStartText(destinationV.toString());
        owner.setEndText(startV.toString());

        if (owner.listener != null) {
            owner.listener.onSwapClicked();
        }
    }
}
