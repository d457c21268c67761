package com.evvavio.views.component;

import com.evvavio.model.PoiListItem;

/**
 * Each callback receives the affected PoiListItem itself rather than a list position.
 */
public interface OnPoiActionListener {
    void onPoiSelected(PoiListItem poi);
    void onPoiDeleted(PoiListItem poi);
    void onPoiLocated(PoiListItem poi);
}
