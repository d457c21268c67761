/*
 * Keeps an ordered list of status listeners and passes each one the same GeoPoint3, in the order
 * they were added. Duplicates are kept and are called twice. Listeners must not add or remove
 * themselves during notifyStatus, or the loop throws ConcurrentModificationException.
 */
package com.velsanix.map.fragment;

import com.velsanix.foundation.utils.GeoPoint3;

import java.util.ArrayList;

public class MapStatusDispatcher {
    final DXMapViewFragment fragment;
    ArrayList<MapStatusListener> listeners;

    public MapStatusDispatcher(DXMapViewFragment fragment) {
        this.fragment = fragment;
        listeners = new ArrayList<>();
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void notifyStatus(GeoPoint3 point) {
        for (MapStatusListener l : listeners) {
            l.onMapStatusChanged(point);
        }
    }

    public void addListener(MapStatusListener l) {
        listeners.add(l);
    }

    public void removeListener(MapStatusListener l) {
        listeners.remove(l);
    }
}
