/*
 * Builds the route query from start and target parameters, signs the URL and downloads it on a
 * separate thread. ResponseHandler then delivers the parsed result to the single listener field.
 * requestRouteFromLocation takes the start from the current location result, and
 * requestRouteFromMap takes it from MapViewController; both fill the remaining parameters from
 * MapViewController. Each request overwrites the listener, so the latest caller receives whichever
 * response arrives.
 */
package com.evvavio.model;

import com.velsanix.foundation.utils.DownloadUtils;
import com.velsanix.foundation.utils.HttpUtils;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.SignUtils;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;

import java.util.HashMap;
import java.util.Map;

public class RouteService {

	private static RouteService instance;
	public static RouteService getInstance() {
		if (instance == null) {
			instance = new RouteService();
		}
		return instance;
	}
	
	/*
	 * 路径段落的标志位：首段为0x01，尾段为0x02。
	 */
	private int lastSegmentFlag(int index, int total){
		// Example: with total 3, index 0 gives 0x01, index 2 gives 0x02 and index 1 gives 0; a
		// single segment (index 0, total 1) gives 0x03.
		int result = 0;
		
		if (index == 0) {
			result |= 0x01;
		}
		if (index == total - 1) {
			result |= 0x02;
		}
		return result;
	}
	
	public void requestRoute(double sourceX, double sourceY, String sourceFloorId, 
			String sourceBuildingId, String sourceIdValue, int sourceIdType, 
			double targetX, double targetY, String targetFloorId, String targetBuildingId, 
			String targetIdValue, int targetIdType, int transitType, RouteCallback callback){
		Map<String, String> params = new HashMap<String, String>();
		/*
		 * restype 固定为：1
		 */
		params.put("restype", "1");
		
		/*
		 * sourceX 起始点X坐标
		 */
		params.put("startx", String.valueOf(sourceX));
		
		/*
		 * sourceY 起始点Y坐标
		 */
		params.put("starty", String.valueOf(sourceY));
		
		/*
		 * sourceFloorId 起始点楼层ID
		 */
		params.put("startfloor", sourceFloorId);
		
		/*
		 * sourceBuildingId 起始点建筑ID
		 */
		params.put("startbdid", sourceBuildingId);
		/*
		 * sourceIdValue 起始点ID值。
		 */
		params.put("startid", sourceIdValue);
		/*
		 * sourceIdType 起始点ID类型。
		 */
		params.put("startidtype", String.valueOf(sourceIdType));
		
		/*
		 * targetX 终点点X坐标
		 */
		params.put("stopx", String.valueOf(targetX));
		
		/*
		 * targetY 终点Y坐标
		 */
		params.put("stopy", String.valueOf(targetY));
		
		/*
		 * targetFloorId 终点楼层ID
		 */
		params.put("stopfloor", targetFloorId);
		
		/*
		 * targetBuildingId 终点建筑ID
		 */
		params.put("stopbdid", targetBuildingId);
		
		/*
		 * targetIdValue 终点 ID 值。
		 */
		params.put("stopid", targetIdValue);
		
		/*
		 * targetIdType 终点ID类型。
		 */
		params.put("stopidtype", String.valueOf(targetIdType));
		
		/*
		 * transitType 指定交通方式。
		 */
		params.put("transittype", String.valueOf(transitType));
		
		/*
		 * token 授权token
		 */
		params.put("token", MapConfigManager.getInstance().getAppKey());
		
		
		// Each call replaces the single listener, so when requests overlap, ResponseHandler
		// reports every response to the latest caller.
		this.listener = callback;

		this.sendRequest(params, "utf-8");
	}
	
	public RouteCallback listener = null;
	/**
	 * ResponseHandler is created here with Handler's default constructor, so the calling thread
	 * needs a Looper, and the response is handled on that thread.
	 */
	public void sendRequest(Map<String, String> params, String charset){
		String url = MapConfig.getInstance().routeService;
		String query = HttpUtils.buildQuery(params, "utf-8").toString();
		
		// The query is appended directly, so routeService must already end where a query string
		// may begin.
		url += query;
		// 对URL和参数进行签名
		url = SignUtils.signRequest(url, "get", "");
		
		// 异步获取路径规划的请求结果。
		DownloadUtils.startRequestThread(url, new ResponseHandler(this));
	}
	
	public void requestRouteFromLocation(RouteCallback callback) {
		/*
		 * 从定位模块获取当前的定位结果。
		 */
		DXIntegratedLocationManager locator = DXIntegratedLocationManager.getInstance();
		// Without a location result the request is skipped, and the callback is never called.
		if (locator.mLocationResult == null) {
			return;
		}
		/*
		 * 获取MapViewController实例，用于获取路径规划请求所需要的参数。
		 */
		DXMapApi.getInstance();
		MapViewController controller = MapViewController.getInstance();
		
		/*
		 * 起点ID类型
		 */
		int sourceType = locator.mLocationResult.locationType == 1 ? 3 : controller.tripMode.getCode();
		
		/*
		 * 终点ID类型
		 */
		int targetType = "indoor".equalsIgnoreCase(controller.targetType) ? 3 : controller.tripMode.getCode();
		
		/*
		 * 交通方式
		 */
		int transitMode = controller.tripMode.getCode();
		
		// The location result supplies X as longitude, Y as latitude and a floor name from
		// getFloorName. An indoor location (locationType 1) or an indoor target sends ID type 3;
		// otherwise the trip mode code is sent.
		this.requestRoute(locator.mLocationResult.longitude, locator.mLocationResult.latitude, 
				MapConfig.getInstance().getFloorName(locator.mLocationResult.floor), 
				controller.startBuildingId, controller.startId, sourceType, 
				controller.targetLon, controller.targetLat, 
				controller.targetFloorId, controller.targetBuildingId, 
				controller.targetId, targetType, transitMode, callback);
	}
	
	public void requestRouteFromMap(RouteCallback callback) {
		DXMapApi.getInstance();
		MapViewController controller = MapViewController.getInstance();

		// Start and target each use type 3 when their type string is "indoor" in any letter case,
		// for example "Indoor"; otherwise they use the trip mode code.
		int sourceType = "indoor".equalsIgnoreCase(controller.startType) ?
            3 : controller.tripMode.getCode();
		int targetType = "indoor".equalsIgnoreCase(controller.targetType) ?
            3 : controller.tripMode.getCode();

		int transitMode = controller.tripMode.getCode();

		this.requestRoute(controller.startLon, controller.startLat,
            controller.startFloorId, controller.startBuildingId, controller.startId, sourceType,
            controller.targetLon, controller.targetLat,
            controller.targetFloorId, controller.targetBuildingId, controller.targetId, targetType,
            transitMode, callback);
	}
}
