/*
 * Click handler for one floor entry: scrolls the floor switcher to the named floor, then notifies
 * listeners of the index change.
 */
package com.evvavio.views.component;

import android.view.View;

class FloorSelectClickListener implements View.OnClickListener {

    final IndoorFloorSwitchView view;
    final String floorName;

    FloorSelectClickListener(IndoorFloorSwitchView v, String s) {
        view = v;
        floorName = s;
    }

    @Override
    public void onClick(View v) {
        view.scrollToItem(floorName);
        view.notifyIndexChanged();
    }

}
