/*
 * Click handler for a DXNaviButtonView that asks the view's navListener to show the exit
 * confirmation, using the view's context; without a listener the click is ignored.
 */
package com.evvavio.views.component;

import android.view.View;

class NaviButtonContextClickListener implements View.OnClickListener {

    final DXNaviButtonView view;
    NaviButtonContextClickListener(DXNaviButtonView naviButtonView) {
        this.view = naviButtonView;
    }

    @Override
    public void onClick(View v) {

        if (view.navListener != null) {
            view.navListener.showExitConfirm(view.getContext());
        }
    }


}
