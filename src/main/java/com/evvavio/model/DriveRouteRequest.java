/*
 * Holds one driving calculation's start lists, end lists, via points, strategy and engine.
 * RouteNavigator fills it and queues it, and execute hands everything to calculateDriveRoute once
 * the engine has initialised.
 */
package com.evvavio.model;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class DriveRouteRequest implements RouteRequest {

	public final List<NaviLatLng> starts = new ArrayList<NaviLatLng>();
	public final List<NaviLatLng> ends = new ArrayList<NaviLatLng>();
	public List<NaviLatLng> wayPoints;

	public int strategy;
	public AMapNavi naviEngine;

	public DriveRouteRequest(AMapNavi naviEngine) {
		this.naviEngine = naviEngine;
	}

	@Override
	public void execute() {
		naviEngine.calculateDriveRoute(starts, ends, wayPoints, strategy);
	}
}
