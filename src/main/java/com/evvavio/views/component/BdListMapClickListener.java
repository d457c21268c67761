/*
 * Reports a tap as onMapClick to the owning DXSearchViewBDList's listener, which is read at click
 * time, and ignores taps while it is null.
 */
package com.evvavio.views.component;

import android.view.View;

class BdListMapClickListener implements View.OnClickListener {
    final DXSearchViewBDList bdList;

    BdListMapClickListener(DXSearchViewBDList bdList) {
        this.bdList = bdList;
    }

    @Override
    public void onClick(View v) {
        if (bdList.listener != null) bdList.listener.onMapClick();
    }
}
