/*
 * Base factory whose two buildRoute overloads both return null; the subclasses override the
 * RouteOption form to build real step lists.
 */
package com.evvavio.maproute;

import com.evvavio.model.RouteStep;
import com.evvavio.overlay.RouteOption;
import com.evvavio.mapstate.MapState;

import java.util.List;

public class RouteStepFactory {
    public RouteModeManager buildRoute(List<RouteStep> steps, MapState mapState) {
        return null;
    }
    public RouteModeManager buildRoute(RouteOption routeOption, MapState mapState) { return null; }
}
