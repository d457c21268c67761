/*
 * On entering this state, adds the building list URL, provider and version from the map
 * configuration to the incoming command, then opens BuildingListPage with that command.
 */
package com.evvavio.mapstate;

import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;

public class BuildingListMapState extends MapState {
    @Override
    public void onEnter(MapCommand incomingCommand) {
        incomingCommand.put("bdlistUrl", MapConfigManager.getInstance().getBuildingListUrl());
        incomingCommand.put("provider", MapConfigManager.getInstance().getProvider());
        incomingCommand.put("version", MapConfigManager.getInstance().getVersion());
        MapViewController.getInstance().openPage2("BuildingListPage", incomingCommand);
    }
}
