package com.evvavio.views.component;

import com.evvavio.model.PoiItem2;

/**
 * Each callback receives the affected PoiItem2 itself rather than a list position.
 */
public interface OnPoiActionListener {
    void onPoiSelected(PoiItem2 poi);
    void onPoiDeleted(PoiItem2 poi);
    void onPoiLocated(PoiItem2 poi);
}
