/*
 * Forwards a tap to the owning DXSearchViewBDList's listener as onBackClick, and does nothing
 * while that listener is null.
 */
package com.evvavio.views.component;

import android.view.View;

class BdListBackClickListener implements View.OnClickListener {
    final DXSearchViewBDList bdList;

    BdListBackClickListener(DXSearchViewBDList bdList) {
        this.bdList = bdList;
    }

    @Override
    public void onClick(View v) {
        if (bdList.listener != null) bdList.listener.onBackClick();
    }
}
