/*
 * Click handler that ends navigation by first destroying the shared NavigationSession instance and
 * then asking DXMapApi to go back, whichever view was clicked.
 */
package com.evvavio.views.component;

import android.view.View;

import com.evvavio.api.DXMapApi;
import com.evvavio.model.NavigationSession;

class NaviEndExitClickListener implements View.OnClickListener {

    final DXNaviEndInfoView view;
    NaviEndExitClickListener(DXNaviEndInfoView naviEndInfoView) {
        this.view = naviEndInfoView;
    }

    @Override
    public void onClick(View v) {
        NavigationSession.getInstance().destroy();
        DXMapApi.getInstance().goBack();
    }
}
