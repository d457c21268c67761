/*
 * Each service result arriving in onRouteResult is parsed into routeSet. Every drive, taxi or walk
 * segment then becomes a queued RouteRequest, and onInitNaviSuccess runs the queue once the lazily
 * created AMap engine is ready. Each engine success is wrapped by addNaviPath into a new
 * RouteOptionList for the callback's onItemSelected, and failures go to onMessage. naviEngine,
 * pendingRequests, naviReady, routeSet and the single callback field are shared by all these
 * paths, and detach starts a new cycle. With replaySensorLog, onLocationChanged feeds positions
 * from DXMapApi to the engine as external GPS.
 */
package com.evvavio.model;

import android.content.Context;
import android.location.Location;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.services.core.LatLonPoint;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.MapViewListener;
import com.velsanix.map.interfaces.TripMode;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.DXMapApi.DXLocationChangedListener;
import com.evvavio.overlay.NaviBusPath;
import com.evvavio.overlay.NaviPath;
import com.evvavio.overlay.RouteJsonParser;
import com.evvavio.overlay.RouteOption;
import com.evvavio.overlay.RouteOptionList;
import com.evvavio.overlay.RoutePath;
import com.evvavio.overlay.WalkNaviPath;
import com.evvavio.utlis.MapUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Bridges the route service and the AMap navigation engine: it turns service results into engine
 * route calculations and reports outcomes through a RouteSearchCallback.
 */
public class RouteNavigator implements AMapNaviListener, DXLocationChangedListener, RouteCallback {

	private static RouteNavigator instance;
	public static RouteNavigator getInstance() {
		if (instance == null) {
			instance = new RouteNavigator();
		}
		return instance;
	}
	
	private AMapNavi naviEngine = null;
	protected MapViewListener navigationMap = null;
	protected Context context = null;

	protected RouteSearchCallback callback = null;
	/**
	 * This is the parsed service result that onCalculateRouteSuccess pairs with engine paths;
	 * detach nulls it before each new service request.
	 */
	protected RouteOptionList routeSet = null;
	/**
	 * Filled by the request methods and drained in onInitNaviSuccess, so queued calculations wait
	 * for the engine to report a successful initialisation; once it has, they run at once.
	 */
	protected ArrayList<RouteRequest> pendingRequests = new ArrayList<RouteRequest>();
	/**
	 * Set by onInitNaviSuccess and cleared by destroy; while it is false, requests only wait in
	 * the queue.
	 */
	protected boolean naviReady = false;

	// 将导航引擎算出的路径复制为新的路径方案，加入路径方案列表
	private void addNaviPath(AMapNaviPath naviPath, RouteOption option, RouteOptionList set, int routeId) {
		// Every fragment of the service option is copied. score, title and duration come from the
		// engine path's total length, labels and total time, written again on each pass with the
		// same values.
		RouteOption result = new RouteOption();
		set.options.add(result);
		result.extra = option.extra;
		for (int i = 0; i < option.getPaths().size(); i++) {
			RoutePath fragment = option.getPaths().get(i);
			RoutePath copy = fragment.copy();
			result.addPath(copy);
			result.score = naviPath.getAllLength();
			result.title = naviPath.getLabels();
			result.duration = naviPath.getAllTime();

			// fragment.index is read as a TripMode ordinal, so it must lie within
			// TripMode.values(). For drive, taxi and walk, the copy must be the matching path
			// subclass or the cast fails.
			switch(TripMode.values()[fragment.index])
			{
			case TripModeTypeDrive: {
				NaviPath drivePath = (NaviPath) copy;
				drivePath.naviPath = naviPath;
				drivePath.routeId = routeId;
				break;
			}
			case TripModeTypeTaxi: {
				NaviBusPath taxiPath = (NaviBusPath) copy;
				taxiPath.naviPath = naviPath;
				taxiPath.routeId = routeId;
				break;
			}
			case TripModeTypeWalk: {
				WalkNaviPath walkPath = (WalkNaviPath) copy;
				walkPath.naviPath = naviPath;
				walkPath.routeId = routeId;
				break;
			}
			// Subway, bus and indoor copies are skipped by continue, so result.path ends as the
			// last drive, taxi or walk copy; for fragments [walk, bus, walk] it is the second walk
			// copy.
			default:
				continue;
			}
			result.path = copy;
		}
	}

	/**
	 * Takes the map view listener used by onGetNavigationText; the engine is left null and is
	 * created by the first request.
	 */
	public void init(Context c) {
		this.context = c;
		this.naviEngine = null;
		
		this.navigationMap = MapViewController.getInstance().getViewListener();
	}

	public void setCallback(RouteSearchCallback callback) {
		this.callback = callback;
	}

	public boolean requestWalkRoute(GeoPoint3 sourcePoint, GeoPoint3 targetPoint) {
		return requestWalkRoute(sourcePoint, targetPoint, null);
	}

	/**
	 * Replaces the shared callback with the one given, so the two-argument overload sets it to
	 * null. A null point falls back to MapViewController's start or target. The request runs now
	 * if the engine has already initialised, otherwise when onInitNaviSuccess arrives. Always
	 * returns true.
	 */
	public boolean requestWalkRoute(GeoPoint3 sourcePoint, GeoPoint3 targetPoint, RouteSearchCallback callback){
		if (naviEngine == null) {
			naviEngine = AMapNavi.getInstance(this.context);
			naviEngine.addAMapNaviListener(this);
		}

		this.callback = callback;

		if (sourcePoint == null) {
			sourcePoint = new GeoPoint3(MapViewController.getInstance().startLat, MapViewController.getInstance().startLon);
		}
		if (targetPoint == null) {
			targetPoint = new GeoPoint3(MapViewController.getInstance().targetLat, MapViewController.getInstance().targetLon);
		}
		
		WalkRouteRequest step = new WalkRouteRequest(naviEngine);
		step.start = MapUtils.toNaviLatLng(sourcePoint);
		step.end = MapUtils.toNaviLatLng(targetPoint);
		
		pendingRequests.add(step);
		if (naviReady) onInitNaviSuccess();
		
		return true;
	}
	
	/**
	 * With replaySensorLog set, the engine switches to external GPS and registers this object with
	 * DXMapApi, whose updates arrive in onLocationChanged. NavigationSession passes its navType
	 * here.
	 */
	public void startNavi(int routeId){
		if (MapConfigManager.getInstance().replaySensorLog && null != naviEngine) {
			naviEngine.setIsUseExtraGPSData(true);
			DXMapApi.getInstance().setLocationChangedListener(this);
		}
		if (null != naviEngine) {
			naviEngine.startNavi(routeId);
		}
	}
	
	public void selectRoute(int routeId){
		if (naviEngine != null) {
			naviEngine.selectRouteId(routeId);
		}
	}
	
	/**
	 * Only queues the request; it runs when onRouteResult or onInitNaviSuccess drains the queue.
	 * If strategyConvert throws, nothing is queued and false is returned.
	 */
	public boolean calcDriveRouteByStrategy(LatLonPoint pStart, LatLonPoint pEnd){
		if (naviEngine == null) {
			naviEngine = AMapNavi.getInstance(this.context);
			naviEngine.addAMapNaviListener(this);
			if (MapConfigManager.getInstance().replaySensorLog) {
				naviEngine.setIsUseExtraGPSData(true);
			}
		}
		
		DriveRouteRequest step = new DriveRouteRequest(naviEngine);
		step.starts.add(MapUtils.toNaviLatLng(pStart));
		step.ends.add(MapUtils.toNaviLatLng(pEnd));

        try {
            int routingStrategy = naviEngine.strategyConvert(true, false, false, false, true);
            step.strategy = routingStrategy;
            pendingRequests.add(step);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
		return true;
	}
	
	public boolean calcDriveRoute(LatLonPoint pStart, LatLonPoint pEnd){
		return this.calcDriveRouteByStrategy(pStart, pEnd);
	}

    public void setEmulatorSpeed(int speed) {
        if (naviEngine != null) {
            naviEngine.setEmulatorNaviSpeed(speed);
        }
    }

	/**
	 * Like requestWalkRoute, but it leaves the callback unchanged and never drains the queue
	 * itself; onRouteResult drains it after queuing every segment.
	 */
	public boolean calcWalkRoute(LatLonPoint pStart, LatLonPoint pEnd){
		if (naviEngine == null) {
			naviEngine = AMapNavi.getInstance(this.context);
			naviEngine.addAMapNaviListener(this);
		}
		
		WalkRouteRequest step = new WalkRouteRequest(naviEngine);
		step.start = MapUtils.toNaviLatLng(pStart);
		step.end = MapUtils.toNaviLatLng(pEnd);
		
		pendingRequests.add(step);
		
		return true;
	}
	
	/**
	 * 继续导航
	 */
	public void resumeNavi() {
		if (null != naviEngine) {
			naviEngine.resumeNavi();
		}
	}

	/**
	 * 暂停导航
	 */
	public void pauseNavi() {
		if (null != naviEngine) {
			naviEngine.pauseNavi();
		}
	}

	/**
	 * 退出导航
	 */
	public void destroy() {
		// Clearing naviReady makes later requests wait for a new onInitNaviSuccess from the next
		// engine instance, and the DXMapApi listener is removed before the engine stops.
		if (null != naviEngine) {
			DXMapApi.getInstance().setLocationChangedListener(null);
			naviEngine.stopNavi();
			naviEngine.destroy();
			naviEngine = null;
			naviReady = false;
		}
	}

    public void detach() {
        // routeSet is cleared first, so an engine success that arrives before the new service
        // result produces an empty list rather than stale options.
        routeSet = null;
        // 请求路径规划，起点和终点取自MapViewController。
        RouteService.getInstance().requestRouteFromMap(this);
    }

	/*
	 * RouteCallback接口定义，用于接收到路径规划的规划结果。
	 */
	@Override
	public void onRouteResult(RouteResult result) {
		// A failed result with a blank or null message is reported with a fixed no-route text
		// instead.
		if (result.errorCode != 0) {
			String info = result.errorMessage;
			if (info == null || info.trim().length() == 0) {
				info = "无可通行路线，请选择其他交通方式。";
			}
			
			if (callback != null) {
				callback.onMessage(info);
			}
			
			return;
		}
		
		RouteOptionList set = RouteJsonParser.parseTransitRoute((JSONObject) result.payload);
		this.routeSet = set;

		MapViewController.getInstance();
		for (int i = 0; i < set.getOptions().size(); i++) {
			RouteOption option = set.getOptions().get(i);

			for (int j = 0; j < option.getPaths().size(); j++) {
				RoutePath fragment = option.getPaths().get(j);

				// Drive and taxi segments queue drive calculations and walk segments queue walk
				// calculations, each one marking itself as option.path; subway and bus queue
				// nothing. Example: [walk, subway, walk] queues two walks and leaves option.path
				// at the second walk.
				switch(TripMode.values()[fragment.index])
				{
				case TripModeTypeDrive:
					option.path = fragment;
					this.calcDriveRouteByStrategy(fragment.start.point, fragment.end.point);
					break;
				case TripModeTypeSubway:
				case TripModeTypeBus:
					break;
				case TripModeTypeWalk:
					option.path = fragment;
					this.calcWalkRoute(fragment.start.point, fragment.end.point);
					break;
				case TripModeTypeTaxi:
					option.path = fragment;
					this.calcDriveRoute(fragment.start.point, fragment.end.point);
					break;
				}
			}
		}
		// Draining once after the loop runs every segment's calculation in order; if the engine is
		// not ready yet, onInitNaviSuccess does it.
		if (naviReady) onInitNaviSuccess();
	}

	/*
	 * RouteCallback接口定义，用于接受路径规划过程中的错误信息。
	 */
	@Override
	public void onRouteError(String error) {
        // Service errors, including STATUS_FAILED from ResponseHandler, reach the callback the
        // same way as engine failures.
        if (callback != null) {
            callback.onMessage(error);
        }
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		
	}

	@Override
	public void onGetNavigationText(String text) {
		
		// Arrival announcements are not shown, and any text mentioning readiness to depart is
		// shortened to that phrase before it becomes the page title.
		if (text.contains("到达目的地")) {
			return;
		} else if (text.contains("准备出发")) {
			text = "准备出发";
		}
		
		navigationMap.onPageTitleChanged(text);
	}

	@Override
	public void onEndEmulatorNavi() {
        if (callback != null) {
            callback.onStop();
        }
	}

	@Override
	public void onArriveDestination() {
        if (callback != null) {
            callback.onStart();
        }
	}

	@Override
	public void notifyParallelRoad(int arg0) {
		
	}

	@Override
	public void onArrivedWayPoint(int arg0) {
		
	}

	@Override
	public void onCalculateRouteSuccess(int[] ids) {
	}

	@Override
	public void onCalculateRouteFailure(AMapCalcRouteResult result) {
        String message = result.getErrorDetail();
        // Error code 2 replaces the engine's detail with a fixed network-failure text.
        if (result.getErrorCode() == 2) {
            message = "网络超时或网络失败";
        }
        if (callback != null) {
            callback.onMessage(message);
        }
	}

    @Override
	public void onCalculateRouteSuccess(AMapCalcRouteResult arg0) {
        // Each success builds a fresh list in which every routeSet option gets the engine's
        // current getNaviPath and the first reported route id. With several queued segments, every
        // success repeats this for the whole set, and with routeSet null the callback receives an
        // empty list.
        RouteOptionList list = new RouteOptionList();
        // The engine's path joins the options of the service route it was calculated for.
        for (int i = 0; routeSet != null && i < routeSet.getOptions().size(); i++) {
            addNaviPath(naviEngine.getNaviPath(), routeSet.getOptions().get(i), list, arg0.getRouteid()[0]);
        }

        if (callback != null) {
            callback.onItemSelected(list);
        }
    }

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
		naviReady = true;
		// Runs the queued requests in the order they were added, then empties the queue. Because
		// naviReady stays true, requestWalkRoute and onRouteResult drain at once from then on.
		for (RouteRequest step : pendingRequests) {
			step.execute();
		}
		pendingRequests.clear();
	}

	@Override
	@Deprecated
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {
		
	}

	@Override
	@Deprecated
	public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {
		
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] arg0) {
		
	}

	@Override
	public void onStartNavi(int arg0) {
		
	}
	
	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onServiceAreaUpdate(AMapServiceAreaInfo[] arg0) {
		
	}
	
	@Override
	public void hideCross() {
		
	}

	@Override
	public void hideLaneInfo() {
		
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		
	}

	@Override
	public void onReCalculateRouteForYaw() {
		
	}

	@Override
	public void onTrafficStatusUpdate() {
		
	}
	
	@Override
	public void showCross(AMapNaviCross cross) {
		
	}

	@Override
	public void showLaneInfo(AMapLaneInfo laneInfo) {
		
	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] laneInfoArray,
			byte[] specialLaneInfoArray, byte[] laneBackSideInfoArray) {
		
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {
		
	}

	@Override
	public void onNaviRouteNotify(AMapNaviRouteNotifyData arg0) {
		
	}

	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
	}

	@Override
	public void onPlayRing(int arg0) {
	}

	@Override
	public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo arg0) {
	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat arg0) {
	}

	@Override
	public void updateCameraInfo(AMapNaviCameraInfo[] arg0) {		
	}

	@Override
	public void updateIntervalCameraInfo(AMapNaviCameraInfo arg0,
			AMapNaviCameraInfo arg1, int arg2) {
	}

	@Override
	public void hideModeCross() {
		
	}

	@Override
	public void showModeCross(AMapModelCross arg0) {
		
	}

    @Override
    public void onLocationChanged(LocationState state) {
        // Position, bearing and time come from the state, while speed 5 and accuracy 3 are fixed.
        // The engine uses this data only after startNavi has enabled external GPS.
        if (naviEngine != null) {
            Location location = new Location("gps仪器型号");
            location.setLongitude(state.longitude);
            location.setLatitude(state.latitude);
            location.setSpeed(5.f);
            location.setAccuracy(3);
            location.setBearing(state.angle);
            location.setTime(System.currentTimeMillis());
            naviEngine.setExtraGPSData(2, location);
        }
    }
}
