/*
 * Reports the owner's current selected item view as removed through onItemRemoved;
 * owner.selectedView must be non-null whenever a listener is set.
 */
package com.evvavio.views.component;

import android.view.View;

class TransitItemPrimaryClickListener implements View.OnClickListener {
    final DXRouteTransitListView owner;

    TransitItemPrimaryClickListener(DXRouteTransitListView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.listener != null) {
            owner.listener.onItemRemoved(owner.selectedView.getItem());
        }
    }
}
