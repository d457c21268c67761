/*
 * Reads the owner's listener on each tap, so a listener set later still receives onSearchClick; a
 * null listener drops the tap.
 */
package com.evvavio.views.component;

import android.view.View;

class BdListSearchClickListener implements View.OnClickListener {
    final DXSearchViewBDList bdList;

    BdListSearchClickListener(DXSearchViewBDList bdList) {
        this.bdList = bdList;
    }

    @Override
    public void onClick(View v) {
        if (bdList.listener != null) bdList.listener.onSearchClick();
    }
}
