/*
 * Click handler for a DXNaviButtonView that forwards the click to the view's navListener as a
 * cancel-exit, and does nothing when no listener is set.
 */
package com.evvavio.views.component;

import android.view.View;

class NaviButtonClickListener implements View.OnClickListener {

    final DXNaviButtonView view;
    NaviButtonClickListener(DXNaviButtonView naviButtonView) {
        this.view = naviButtonView;
    }

    @Override
    public void onClick(View v) {

        if (view.navListener != null) {
            view.navListener.onCancelExit();
        }
    }
}
