/*
 * Reports the owner's current selected item view through onItemSelected; owner.selectedView must
 * be non-null whenever a listener is set.
 */
package com.evvavio.views.component;

import android.view.View;

class TransitItemSecondaryClickListener implements View.OnClickListener {
    final DXRouteTransitListView owner;

    TransitItemSecondaryClickListener(DXRouteTransitListView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.listener != null) {
            owner.listener.onItemSelected(owner.selectedView.getItem());
        }
    }
}
