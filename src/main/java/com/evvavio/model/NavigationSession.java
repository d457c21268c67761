/*
 * Keeps one shared navigation session. planRoute records the trip mode, the overlay listener and a
 * start timestamp, then asks RouteNavigator or RoutePlanner to plan; results come back through the
 * RouteSearchCallback methods. A startTime of -1 means no plan is awaited, so onItemSelected
 * accepts only the first result after planRoute or startWalkNavigation and stores it as
 * routeResult with routeIndex 0. init must run first, because the planning methods dereference the
 * two engine singletons. startNavigation, pauseNavi, resumeNavi and setSpeed pass their calls on
 * to RouteNavigator.
 */
package com.evvavio.model;

import android.content.Context;
import android.os.Handler;

import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.map.interfaces.TripMode;
import com.evvavio.overlay.RouteOption;
import com.evvavio.overlay.RouteOptionList;
import com.evvavio.overlay.RoutePath;

/**
 * Session singleton. It receives navigator results as a RouteSearchCallback and forwards them to the
 * overlay listener according to the travel mode.
 */
public class NavigationSession
    implements RouteSearchCallback {

	private static NavigationSession instance;
	/**
	 * Creates the session on first use; every later call returns the same object, so its state is
	 * shared by all callers.
	 */
	public static NavigationSession getInstance() {
		if (instance == null) {
			instance = new NavigationSession();
		}
		return instance;
	}
	
	protected RoutePlanner locator = null;
	protected RouteNavigator naviController = null;
	
	protected TripMode travelMode;
	protected long startTime = -1L;
	
	protected OverlayListener callback = null;
	protected StatusListener navigationListener = null;

	public boolean trackingEnabled = false;
	public boolean rerouteEnabled = false;
	public boolean emulatorEnabled = false;

	/**
	 * 选择路径方案。
	 * @param index 路径方案的索引
	 */
	public void selectRoute(int index) {
		routeIndex = index;
		// The engine is reached only once a result has arrived. The selected option's path
		// routeId, which RouteNavigator.addNaviPath copies from the engine's route id, picks the
		// engine route.
		if (naviController != null && routeResult != null) {
			RouteOption option = routeResult.options.get(routeIndex);
			if (option != null) {
				RoutePath path = option.getPath();
				if (path != null) {
					naviController.selectRoute(path.routeId);
				}
			}
		}
	}

    /**
     * These two fields change together: onItemSelected stores a result with index 0, while
     * clearRoute and onMessage reset them to null and -1.
     */
    protected RouteOptionList routeResult = null;
    protected int routeIndex = -1;

	/**
	 * The listener is stored before the null check. navType 1 posts a PollRunnable on handler
	 * instead of calling the engine, and destroy removes it if it is still pending; any other
	 * value goes to RouteNavigator.startNavi.
	 */
	public void startNavigation(int navType, StatusListener l) {
		this.navigationListener = l;

		if (this.naviController == null) {
			return;
		}

		if (navType == 1) {
			pendingRunnable = new PollRunnable(this);
			handler.post(pendingRunnable);
		} else {
			this.naviController.startNavi(navType);
		}
	}

	/**
	 * Fetches both singletons and registers this session as RoutePlanner's listener and
	 * RouteNavigator's callback, which is how results reach onItemSelected and onMessage.
	 */
	public void init(Context context) {
		this.locator = RoutePlanner.getInstance();
		this.naviController = RouteNavigator.getInstance();

		this.locator.init(context);
		this.locator.setListener(this);

		this.naviController.init(context);
		this.naviController.setCallback(this);
	}

    /**
     * detach asks RouteService for a route between MapViewController's start and target; the
     * answer returns later through onItemSelected or onMessage.
     */
    public void planDriveRoute(GeoPoint3 sourcePoint, GeoPoint3 targetPoint) {
        naviController.detach();
    }

    public void planBusRoute(GeoPoint3 sourcePoint, GeoPoint3 targetPoint) {
        locator.unregister();
    }

    public void planWalkRoute(GeoPoint3 sourcePoint, GeoPoint3 targetPoint) {
        naviController.detach();
    }

    /**
     * RouteNavigator.requestWalkRoute replaces its callback with this SearchListenerAdapter, so
     * later engine results go to the adapter instead of this session until setCallback is called
     * again, as init does.
     */
    public void requestRoute(GeoPoint3 sourcePoint, GeoPoint3 targetPoint, OverlayListener l) {
        this.naviController.requestWalkRoute(sourcePoint, targetPoint, new SearchListenerAdapter(this, l));
    }

    public void planTaxiRoute(GeoPoint3 sourcePoint, GeoPoint3 targetPoint) {
        naviController.detach();
    }

    public void planSubwayRoute(GeoPoint3 sourcePoint, GeoPoint3 targetPoint) {
        locator.unregister();
    }

    public void planIndoorRoute(GeoPoint3 sourcePoint, GeoPoint3 targetPoint) {
        locator.unregister();
    }

    private PollRunnable pendingRunnable = null;
    /**
     * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
     * first calls getInstance; that thread must have a Looper or construction fails.
     */
    Handler handler = new Handler();

	public void pauseNavi() {
		this.naviController.pauseNavi();
	}
	
	/**
	 * travelMode, callback and startTime are set before dispatch, because onItemSelected drops any
	 * result while startTime is -1 and picks the overlay method from travelMode.
	 */
	public void planRoute(TripMode mode, GeoPoint3 sourcePoint, GeoPoint3 targetPoint, OverlayListener callback) {
		this.travelMode = mode;

		this.callback = callback;

		startTime = System.currentTimeMillis();

		switch(this.travelMode)
		{
		case TripModeTypeDrive:
			this.planDriveRoute(sourcePoint, targetPoint);
			break;
		case TripModeTypeSubway:
			this.planSubwayRoute(sourcePoint, targetPoint);
			break;
		case TripModeTypeBus:
			this.planBusRoute(sourcePoint, targetPoint);
			break;
		case TripModeTypeWalk:
			this.planWalkRoute(sourcePoint, targetPoint);
			break;
		case TripModeTypeTaxi:
			this.planTaxiRoute(sourcePoint, targetPoint);
			break;
		case TripModeTypeIndoor:
			this.planIndoorRoute(sourcePoint, targetPoint);
			break;
		default:
			break;
		}
	}
	
	public void setSpeed(int naviSpeed) {
		if (this.naviController != null) {
			this.naviController.setEmulatorSpeed(naviSpeed);
		}
	}
	
	/**
	 * Does the same setup as planRoute with the walk mode fixed, then requests the route directly
	 * through detach.
	 */
	public void startWalkNavigation(OverlayListener cb) {
		this.travelMode = TripMode.TripModeTypeWalk;
		this.callback = cb;
		this.startTime = System.currentTimeMillis();
		this.naviController.detach();
	}
	
	/**
	 * 清除算路结果
	 */
	public void clearRoute() {
		this.routeResult = null;
		this.routeIndex = -1;
	}

    /**
     * 获取当前路径对象的计算结果。
     * @return 当前计算的路径方案
     */
    public RouteOption getCurrentRoute() {
        // routeIndex is 0 right after a result arrives; selectRoute can move it to any other
        // option.
        if (this.routeResult != null && this.routeResult.options.size() > 0) {
            return this.routeResult.options.get(this.routeIndex);
        }

        return null;
    }

    /**
     * Removes the poll runnable posted by startNavigation, if any, then has RouteNavigator stop
     * and release the engine.
     */
    public void destroy() {
        if (this.pendingRunnable != null) {
            this.handler.removeCallbacks(this.pendingRunnable);
            this.pendingRunnable = null;
        }

        this.naviController.destroy();
    }

	@Override
	public void onItemSelected(RouteOptionList set) {
        // startTime为-1时没有等待中的路径规划请求
        if (startTime == -1) {
            return;
        }
        startTime = -1;
        routeResult = set;
        routeIndex = 0;

		// The result is stored even when no listener is set, so getCurrentRoute still returns it.
		if (callback == null) {
			return;
		}
		
		// Each trip mode maps to a different OverlayListener method, and every one is called with
		// the set and 1000.
		switch(this.travelMode)
		{
		case TripModeTypeDrive:
			callback.showItem(set, 1000);
			break;
		case TripModeTypeSubway:
			callback.removeItem(set, 1000);
			break;
		case TripModeTypeBus:
			callback.highlightItem(set, 1000);
			break;
		case TripModeTypeWalk:
			callback.selectItem(set, 1000);
			break;
		case TripModeTypeTaxi:
			callback.unfocusItem(set, 1000);
			break;
		case TripModeTypeIndoor:
			callback.focusItem(set, 1000);
			break;
		default:
			break;
		}
	}

	@Override
	public void onMessage(String message) {
		if (this.callback != null) {
			callback.showMessage(message);
		}
		
		this.routeResult = null;
		this.routeIndex = -1;
		
		this.startTime = -1;
	}

	@Override
	public void onStart() {
		if (navigationListener != null) {
			navigationListener.onStart();
		}
	}

	@Override
	public void onStop() {
		if (navigationListener != null) {
			navigationListener.onStop();
		}
	}

    public void resumeNavi() {
        this.naviController.resumeNavi();
    }

    /**
     * Ends the wait for a plan without clearing routeResult, so results arriving afterward are
     * dropped.
     */
    public void resetStartTime() {
        startTime = -1;
    }
}
