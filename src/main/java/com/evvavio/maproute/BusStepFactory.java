/*
 * Turns a route option into a RouteModeManager of display steps for the bus view. The header text
 * is copied from the option first. Then each path's index picks a step class, and paths with index
 * 0, 4 or outside 0 to 5 get no step. Every step built here gets a null owner.
 */
package com.evvavio.maproute;

import com.evvavio.overlay.RouteOption;
import com.evvavio.overlay.RoutePath;
import com.evvavio.mapstate.MapState;

public class BusStepFactory extends RouteStepFactory {
    private static BusStepFactory instance;
    public static BusStepFactory getInstance() {
        // Created on the first call and reused afterwards.
        if (instance==null) instance=new BusStepFactory();
        return instance;
    }
    @Override
    public RouteModeManager buildRoute(RouteOption routeOption, MapState mapState) {
        RouteModeManager ret = new RouteModeManager();
        ret.subtitle = routeOption.summary;
        // routeOption.extra must be non-null, because toString is called on it directly.
        ret.extras = routeOption.extra.toString();
        ret.title = routeOption.tag;
        ret.tag = routeOption.footer;
        for (int i=0;i<routeOption.getPaths().size();i++) {
            BaseRouteMode mode = null;
            RoutePath rp = routeOption.getPaths().get(i);
            if (rp.index==0) {
                mode = null;
            }
            else if (rp.index==1) {
                mode = new BusRouteLineStep();
            }
            else if (rp.index==2) {
                mode = new BusOverlayRouteStep();
            }
            else if (rp.index==3) {
                mode = new BusRouteMode();
            }
            else if (rp.index==4) {
                mode = null;
            }
            else if (rp.index==5) {
                mode = new BusRouteStep();
            }
            else continue;
            // Drive and taxi legs have no display step.
            if (mode == null) continue;
            // stepIndex is the position in the path list, not in modes. For example, paths with
            // indices 0, 1 and 2 skip the first path, and the two steps get stepIndex 1 and 2.
            mode.stepIndex = i;
            mode.routeData = rp;
            mode.routeState = rp.flags;
            mode.setOwner((RouteUpdateListener) null);
            ret.modes.add(mode);
        }
        return ret;
    }
}
