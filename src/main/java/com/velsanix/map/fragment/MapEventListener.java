/*
 * Callbacks for map initialization, finished routes, exit-building clicks and indoor/outdoor
 * switch clicks.
 */
package com.velsanix.map.fragment;

import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;

public interface MapEventListener {
    void onMapInitFinished();

    void onMapRouteFinished(MapCommand command);

    void onExitBuildingButtonClick();

    void onSwitchInOutDoorButtonClick(MapType mapType);
}
