/*
 * Makes every click on its view call zoomIn on the DXDualMapViewFragment, with no fast-click
 * filter.
 */
package com.evvavio.views;

import android.view.View;

class LocateClickListener implements View.OnClickListener {
    final DXDualMapViewFragment fragment;

    LocateClickListener(DXDualMapViewFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onClick(View view) {
        this.fragment.zoomIn();
    }
}
