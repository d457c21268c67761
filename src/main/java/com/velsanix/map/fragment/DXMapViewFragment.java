/*
 * Base map fragment that holds map state and listener slots. It keeps tracking mode, map type,
 * city code and padding, and builds two dispatcher helpers bound to itself. It also stores one
 * listener of each kind through its setters. Most map operations here are empty hooks or return
 * null. The only logic of its own is padding clamping, the getters, and hideOverlay notifying the
 * status listener.
 */
package com.velsanix.map.fragment;

import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.MapRegion;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapCommandDispatcher;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.velsanix.scene.SceneManager;

import java.util.Stack;

public class DXMapViewFragment  extends Fragment {

    public Stack<MapSettings> stack = new Stack<>();
    public UserTrackingMode trackingMode = UserTrackingMode.DXUserTrackingModeNone;
    public MapType mapType = MapType.DXMapTypeOutdoor;

    /**
     * All four paddings start at 100; setPadding replaces them.
     */
    protected int leftMargin = 100;
    protected int topMargin = 100;
    protected int rightMargin = 100;
    protected int bottomMargin = 100;

    public String cityCode = "";

    /**
     * Both helpers are built during field initialisation with a reference to this fragment, before
     * any subclass constructor body has run.
     */
    public FloorChangeDispatcher overlayHelper = new FloorChangeDispatcher(this);
    public MapStatusDispatcher gestureHandler = new MapStatusDispatcher(this);

    public MapEventListener cameraListener = null;
    public ResultListener loadListener = null;
    public PoiListener tapListener = null;
    public ReadyListener statusListener = null;
    public RouteListener mapListener = null;
    public CloseListener floorListener = null;

    /**
     * Returns null here, so a caller must handle a null pair unless a subclass supplies the
     * conversion.
     */
    public Pair<Float, GeoPoint3> convertCoordinates(
            int referX, int referY, int x, int y, GeoPoint3 transPoint, GeoPoint3 centerPoint) {
        return null;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // A negative argument keeps the current value, so callers pass -1 to change only some
        // sides. From the defaults, setPadding(-1, 20, 30, -1) gives left 100, top 20, right 30
        // and bottom 100. Zero is accepted as a real value.
        leftMargin = (left<0) ? leftMargin : left;
        topMargin = (top<0) ? topMargin : top;
        rightMargin = (right<0) ? rightMargin : right;
        bottomMargin = (bottom<0) ? bottomMargin : bottom;
    }

    public void applyTrackingMode(UserTrackingMode mode) {}

    public void onRouteResult(BoundingBox route, String startPoi, String endPoi) {}

    public void onLocationChanged(LocationState loc) {}

    public void setOnLoadListener(ResultListener listener) {
        loadListener = listener;
    }

    public void setOnMapListener(RouteListener listener) {
        mapListener = listener;
    }

    public void setOnCameraListener(MapEventListener listener){
        cameraListener = listener;
    }

    public void setOnTapListener(PoiListener listener){
        tapListener = listener;
    }

    public void setOnStatusListener(ReadyListener listener){
        statusListener = listener;
    }

    public void addParams(MapCommand param){}

    public void onTrackingModeChanged(UserTrackingMode mode) {}

    public void setTouchEnabled(boolean enable){}

    public void setCityCode(String cityCode){}

    public void loadCity(String city, boolean animated){}

    public Fragment getFragment() {
        return null;
    }

    public void setFloorIndex(int floorId) {}

    public void removeParams(MapCommand param) {}

    public void setCompass(boolean show) {}

    public MapType getMapType() {
        return mapType;
    }

    public void setTitle(String title) {}

    public void onCreateMap(){}

    public void setCityName(String name) {}

    /**
     * Returns null here, as do getPoi, queryPoi, getHistory, getMapController and getFragment, so
     * callers of this class must expect null.
     */
    public BoundingBox getRoute(String style) {
        return null;
    }

    public void setRotateEnabled(boolean enable) {}

    public void setOnFloorListener(CloseListener listener) {
        floorListener = listener;
    }

    public UserTrackingMode getTrackingMode() {
        return trackingMode;
    }

    public void setLocation(double lat, double lng, String buildingId, String floorId, double d) {}

    public MapRegion getPoi(String poi) {
        return null;
    }

    public void setAnimated(boolean animated) {}

    public void onMapReady() {}

    public MapCommandDispatcher getMapController() {
        return null;
    }

    public MapSettings getHistory(boolean popup) {
        return null;
    }

    public void setLocationWithMode(double lat, double lng, String buildingId, String floorId, double d,
                                    UserTrackingMode mode) {}

    public void onLocateStart() {}

    public void onLocateStop() {}

    public void attachParams(MapCommand params) {}

    public void setZoomEnabled(boolean enabled) {}

    public BoundingBox queryPoi(String cityCode, String poiName) {
        return null;
    }

    /**
     * locationManager stays null until something assigns it, so getLocationManager can return
     * null.
     */
    public SceneManager locationManager = null;

    public SceneManager getLocationManager(){
        return locationManager;
    }

    public void onMapLoaded() {}

    public void onFloorChanged() {}

    public void onCameraMove() {}

    /**
     * Only notifies the status listener through onReady; with no listener set it does nothing.
     */
    public void hideOverlay() {
        if (statusListener != null) {
            statusListener.onReady();
        }
    }

    public void onCameraIdle() {}

    public void onMapTap() {}

    public void onMapLongPress() {}

    public void onMarkerTap() {}

    public void onDestroyMap() {}

    public void setFloor(int floor) {}

    /**
     * Returns the field as stored; setCityCode is empty here and does not change it.
     */
    public String getCityCode() {
        return cityCode;
    }
}
