/*
 * Holds one walking calculation's two endpoints and its engine. execute runs from RouteNavigator's
 * queue after the engine initialises and hands the points to calculateWalkRoute.
 */
package com.evvavio.model;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;

public class WalkRouteRequest implements RouteRequest {

	public NaviLatLng start = null;
	public NaviLatLng end = null;
	
	public AMapNavi naviEngine;

	public WalkRouteRequest(AMapNavi naviEngine) {
		this.naviEngine = naviEngine;
	}

	@Override
	public void execute() {
		naviEngine.calculateWalkRoute(start, end);
	}
}
