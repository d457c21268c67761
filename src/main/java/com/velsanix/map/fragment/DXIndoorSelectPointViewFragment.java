/*
 * Web page fragment for picking an indoor point; it stamps layout and location settings onto every
 * command before queueing it. The margins set in the constructor travel with each command, and the
 * parent decides whether the command runs now or waits for the view.
 */
package com.velsanix.map.fragment;

import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.map.interfaces.MapCommand;

public class DXIndoorSelectPointViewFragment extends DXWebViewController {

    public DXIndoorSelectPointViewFragment(String url) {
        super(url);
        // setting appropriate margin
        floatLeftRightMargin = 16;
        floatTopMargin = 62;
        floatRightBottomMargin = 150;

        pageName = url;
    }

    @Override
    public void addPendingCall(MapCommand cmd) {
        cmd.put("locationCitycode", DXIntegratedLocationManager.getInstance().mLocationResult.statusCode);
        cmd.put("floatTopMargin", floatTopMargin);
        // With floatRightBottomMargin at 150 this sends 150, or 100 when showBottomFloatMargin is
        // false.
        cmd.put("floatLeftBottomMargin", showBottomFloatMargin ? floatRightBottomMargin : (floatRightBottomMargin - 50));
        cmd.put("floatRightBottomMargin", floatRightBottomMargin);
        cmd.put("floatLeftRightMargin", floatLeftRightMargin);
        cmd.put("showFullFloorList", showFullFloorList);
        cmd.put("ccb", ccbEnabled);
        cmd.put("view", viewName); // pass view name
        cmd.put("pushToStack", "false");
        super.addPendingCall(cmd);
    }

}
