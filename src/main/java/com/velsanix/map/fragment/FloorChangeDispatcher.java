/*
 * Keeps an ordered list of floor-change listeners and calls each one with the new map type, in the
 * order they were added. Duplicates are kept and are called twice. Listeners must not add or
 * remove themselves during notifyFloorChanged, or the loop throws ConcurrentModificationException.
 */
package com.velsanix.map.fragment;

import com.velsanix.map.interfaces.MapType;

import java.util.ArrayList;

public class FloorChangeDispatcher {
    final DXMapViewFragment fragment;
    ArrayList<FloorChangeListener> listeners;

    public FloorChangeDispatcher(DXMapViewFragment fragment) {
        this.fragment = fragment;
        listeners = new ArrayList<>();
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void addListener(FloorChangeListener l) {
        listeners.add(l);
    }

    public void notifyFloorChanged(MapType type) {
        for (FloorChangeListener l : listeners) {
            l.onFloorChanged(type);
        }
    }

    public void removeListener(FloorChangeListener l) {
        listeners.remove(l);
    }
}
