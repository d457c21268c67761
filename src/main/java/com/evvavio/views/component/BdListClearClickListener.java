/*
 * Forwards a tap to onClearClick on the owning DXSearchViewBDList's listener, and drops the tap
 * while no listener is set.
 */
package com.evvavio.views.component;

import android.view.View;

class BdListClearClickListener implements View.OnClickListener {
    final DXSearchViewBDList bdList;

    BdListClearClickListener(DXSearchViewBDList bdList) {
        this.bdList = bdList;
    }

    @Override
    public void onClick(View v) {
        if (bdList.listener != null) bdList.listener.onClearClick();
    }
}
