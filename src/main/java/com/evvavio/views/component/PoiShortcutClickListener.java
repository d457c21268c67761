/*
 * Click handler for DXPoiShortcutView that casts the clicked view's tag to ShortcutItem and hands
 * it to the view's listener, if one is set.
 */
package com.evvavio.views.component;

import android.view.View;

import com.velsanix.foundation.utils.ShortcutItem;

class PoiShortcutClickListener implements View.OnClickListener {

    final DXPoiShortcutView view;

    PoiShortcutClickListener(DXPoiShortcutView poiShortcutView) {
        this.view = poiShortcutView;
    }

    @Override
    public void onClick(View v) {

        if (view.listener != null) {

            ShortcutItem item = (ShortcutItem)v.getTag();
            view.listener.onShortcutSelected(item);
        }
    }
}
