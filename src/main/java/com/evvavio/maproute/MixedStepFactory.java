/*
 * Builds the simulation flavour of a route. Each path index from 0 to 6 picks a simulated step
 * class, and paths with any other index are skipped. Every step gets its path's data and flags,
 * and the map state's route overlay as owner. A second pass flags the last subway-mode step so
 * that it alights.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.TripMode;
import com.evvavio.overlay.RouteOption;
import com.evvavio.overlay.RoutePath;
import com.evvavio.mapstate.MapState;

import java.util.List;

public class MixedStepFactory extends RouteStepFactory {
    private static MixedStepFactory instance;
    public static MixedStepFactory getInstance() {
        if (instance==null) instance=new MixedStepFactory();
        return instance;
    }
    @Override
    public RouteModeManager buildRoute(RouteOption routeOption, MapState mapState) {
        RouteModeManager ret = new RouteModeManager();
        List<RoutePath> list=routeOption.getPaths();
        // Counts the index-5 paths; the second loop counts this back down to find the last one.
        int subwayStepCount=0;
        for (int i=0;i<list.size();i++) {
            BaseRouteMode mode = null;
            RoutePath rp = list.get(i);
            if (rp.index==0) {
                mode = new DriveSimulateRouteStep();
            }
            else if (rp.index==1) {
                mode = new SubwaySimulateRouteStep();
            }
            else if (rp.index==2) {
                mode = new WalkSimulateRouteStep();
            }
            else if (rp.index==3) {
                mode = new SimulateRouteMode();
            }
            else if (rp.index==4) {
                mode = new TaxiSimulationStep();
            }
            else if (rp.index==5) {
                mode = new SubwaySimulationStep();
                subwayStepCount++;
            }
            else if(rp.index==6){
                mode=new ABSimulateRouteStep();
            }
            else continue;
            // stepIndex is the position in the path list, so it has no gaps only when no path was
            // skipped.
            mode.stepIndex = i;
            mode.routeData = rp;
            mode.routeState = rp.flags;
            // Unlike the bus display factory, these steps receive the map state's route overlay as
            // owner.
            mode.setOwner(mapState.getRouteOverlay());
            ret.modes.add(mode);
        }
        for (int i=0;i<ret.modes.size();i++) {
            BaseRouteMode mode = ret.modes.get(i);
            // the last subway step is the one to get off at
            if (mode.tripMode==TripMode.TripModeTypeSubway) {
                // Trace: two index-5 paths give a count of 2. The first subway-mode step lowers it
                // to 1, the second lowers it to 0 and is flagged. The cast requires every
                // subway-mode step here to be a SubwaySimulationStep.
                subwayStepCount--;
                if (subwayStepCount==0) {
                    ((SubwaySimulationStep)mode).alighting=true;
                }
            }
        }
        return ret;
    }
}
