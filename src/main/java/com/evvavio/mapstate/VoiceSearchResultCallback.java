/*
 * Returns voice search results to the search page flow. When retVal is "OK", it builds a showPois
 * command with only arealType, keyword and dataType, and posts it to whichever state is current.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;

class VoiceSearchResultCallback extends MapCommandCallback {
    final SearchPageState searchState;

    VoiceSearchResultCallback(SearchPageState searchState) {
        this.searchState = searchState;
    }

    @Override
    public void run(MapCommand command) {
        String retVal = (String) command.get("retVal");
        if (retVal.equals("OK")) {
            MapCommand showPoiCommand = MapCommand.create("showPois");
            showPoiCommand.put("arealType", command.get("arealType"));
            showPoiCommand.put("keyword", command.get("keyword"));
            showPoiCommand.put("dataType", command.get("dataType"));
            // The message goes to the current state found at run time, not to the stored
            // searchState.
            DXMapApi.getInstance().getCurrentState().postMessage(showPoiCommand);
        }
    }
}
