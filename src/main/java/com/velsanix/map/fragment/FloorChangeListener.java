/*
 * Receives the map type each time FloorChangeDispatcher reports a floor change.
 */
package com.velsanix.map.fragment;

import com.velsanix.map.interfaces.MapType;

public interface FloorChangeListener {
    void onFloorChanged(MapType type);
}
