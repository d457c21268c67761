/*
 * Handles a selection made on the main POI page; nothing happens unless retVal is "OK". A result
 * whose type is 100 opens the metro timeline state with the keyword as the line. Every other
 * result is shown as POIs through the owning MapScanState.
 */
package com.evvavio.mapstate;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;

class PoiSelectCallback extends MapCommandCallback {
    final MapScanState owner;

    PoiSelectCallback(MapScanState owner) {
        this.owner = owner;
    }

    @Override
    public void run(MapCommand command) {
        String retVal = (String) command.get("retVal");
        if (retVal.equals("OK") == false)
            return;
        //如果是地铁线路
        if (command.get("type") != null && (Integer) command.get("type") == 100) {
            //进入地铁模式跳转
            String line = (String) command.get("keyword");
            MapCommand timelineCommand = MapCommand.create("showMetroTimeline");
            timelineCommand.put("line", line);
            timelineCommand.put("dir", "东直门");
            timelineCommand.put("stationName", MapConfig.getInstance().name);
            timelineCommand.put("pushToStack", false);
            timelineCommand.put("poiDetailUrl", MapConfigManager.getInstance().getPoiDetailUrl());
            MetroTimelineState timelineState = (MetroTimelineState) DXMapApi.getInstance().pushMapState("MapStateMetroTimeline", timelineCommand);
        } else
            owner.showPois(command);
    }
}
