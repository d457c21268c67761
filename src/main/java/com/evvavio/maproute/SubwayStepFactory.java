/*
 * Builds the live-navigation flavour of a route from a route option. Each path index picks a
 * navigation step. The step copies the path's selected flag, data and flags, and gets the map
 * state's route overlay as owner. Most indices also overwrite mapState.tripMode, so the last such
 * path decides the final value. A second pass flags the last subway-mode step to alight.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.TripMode;
import com.evvavio.overlay.RouteOption;
import com.evvavio.overlay.RoutePath;
import com.evvavio.mapstate.MapState;

public class SubwayStepFactory extends RouteStepFactory {
    private static SubwayStepFactory instance;
    public static SubwayStepFactory getInstance() {
        if (instance==null) instance=new SubwayStepFactory();
        return instance;
    }

    @Override
    public RouteModeManager buildRoute(RouteOption routeOption, MapState mapState) {
        RouteModeManager ret = new RouteModeManager();
        int subwayStepCount=0;
        for (int i=0;i<routeOption.getPaths().size();i++) {
            BaseRouteMode mode = null;
            RoutePath rp = routeOption.getPaths().get(i);
            if (rp.index==0) {
                mode = new DriveNaviRouteStep();
                // Picks the constant whose ordinal equals the path index; for example, index 5
                // gives TripMode.values()[5].
                mapState.tripMode = TripMode.values()[rp.index];
            }
            else if (rp.index==1) {
                mode = new BusStopTrackingStep();
                mapState.tripMode = TripMode.values()[rp.index];
            }
            else if (rp.index==2) {
                mode = new WalkRouteStep();
                mapState.tripMode = TripMode.values()[rp.index];
            }
            else if (rp.index==3) {
                // Indexes 3 and 6 leave mapState.tripMode unchanged.
                mode = new IndoorNaviRouteMode();
            }
            else if (rp.index==4) {
                mode = new TaxiNavigationStep();
                mapState.tripMode = TripMode.values()[rp.index];
            }
            else if (rp.index==5) {
                mode = new SubwayNavigationStep();
                subwayStepCount++;
                mapState.tripMode = TripMode.values()[rp.index];
            }
            else if(rp.index==6){
                mode=new ABNaviRouteStep();
            }
            else continue;
            // Unselected paths still get a step, just with enabled set to false.
            mode.enabled = rp.selected;
            mode.stepIndex = i;
            mode.routeData = rp;
            mode.routeState = rp.flags;
            mode.setOwner(mapState.getRouteOverlay());
            ret.modes.add(mode);
        }
        for (int i=0;i<ret.modes.size();i++) {
            BaseRouteMode mode = ret.modes.get(i);
            // the last subway step is the one to get off at
            if (mode.tripMode==TripMode.TripModeTypeSubway) {
                // Countdown: with three index-5 paths the count starts at 3, and only the third
                // subway-mode step reaches 0, so only it alights. The cast requires every
                // subway-mode step to be a SubwayNavigationStep.
                subwayStepCount--;
                if (subwayStepCount==0) {
                    ((SubwayNavigationStep)mode).alighting=true;
                }
            }
        }
        return ret;
    }
}
