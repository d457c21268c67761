/*
 * Makes every click on its view call zoomOut on the DXDualMapViewFragment, with no fast-click
 * filter.
 */
package com.evvavio.views;

import android.view.View;

class ResetViewClickListener implements View.OnClickListener {
    final DXDualMapViewFragment fragment;

    ResetViewClickListener(DXDualMapViewFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onClick(View view) {
        this.fragment.zoomOut();
    }
}
