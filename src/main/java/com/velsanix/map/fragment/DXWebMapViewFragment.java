/*
 * Hosts the web map page in a Cordova web view and carries messages both ways. Setters such as
 * margins, floor list, view mode, zoom and location build named MapCommand objects and queue them
 * through addPendingCall. Once ready and pageLoaded are both true, flushPendingCalls and
 * onPendingCall send them over the JSBridge with the name under method. Before that, onPendingCall
 * gives each command its own CommandSender thread that waits for pageLoaded. In the other
 * direction, onReceiveCommand hands page messages to WebMapMessageHandler, and dispatchMapEvent
 * maps page event names to MapViewCallback calls while caching the page's camera.
 */
package com.velsanix.map.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapConfig;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.velsanix.map.interfaces.view.LoadingView;
import com.velsanix.navigation.location.common.PositionResult;
import com.velsanix.navigation.plugins.api.JSBridge;
import com.velsanix.navigation.plugins.location.IndoorLocation;
import com.velsanix.wktinterface.CordovaContext;
import com.velsanix.wktinterface.CordovaFragment;

import java.util.List;

import org.json.JSONObject;

public class DXWebMapViewFragment extends DXWebViewController
    implements com.velsanix.map.interfaces.CommandReceiver {
    /**
     * When null, dispatchMapEvent drops every page event instead of keeping it for later.
     */
    public MapViewCallback mapListener = null; // 事件回调接口
    protected static final int DEFAULT_MODE = 0; // 默认模式

    /**
     * Written by the onCameraChangeFinish branch of dispatchMapEvent; see there for which page key
     * lands in which field.
     */
    public double cameraMinLon = 0;
    public double cameraMaxLon = 0;
    public double cameraMinLat = 0;
    public double cameraMaxLat = 0;
    /**
     * Holds 300 until the first onCameraChangeFinish event, which overwrites it with range, or
     * with 0 when range is absent.
     */
    public double cameraZoom = 300;
    public String cameraFloorId = "";
    /**
     * Read from MapConfig once at construction, so a later change in MapConfig does not reach this
     * field.
     */
    public String bdid = "";
    public double lon = 0;
    public double lat = 0;
    public double heading = 0;
    public String floorId = "";
    public String currentFloorId = "";
    public boolean mapReady = false;

    /**
     * Receives what onReceiveCommand posts as message what 0, so page commands are handled on this
     * handler's looper rather than on the calling thread.
     */
    private Handler handler = new WebMapMessageHandler(this);

    public DXWebMapViewFragment(String pageName) {
        super();
        this.bdid = MapConfig.getInstance().getBdid();
        this.floatLeftRightMargin = UiUtils.dpToPx(16);
        this.floatTopMargin = 65;
        this.floatRightBottomMargin = 60;
        this.ccbEnabled = false;
        this.showBottomFloatMargin = true;
        this.pageName = pageName;
        // This goBack command is what onBind sends to the page, and what handleResult sends with
        // isSilent added.
        command = new MapCommand();
        command.put("method", "goBack");
    }

    /**
     * Both floorId and currentFloorId take the location's resultName, so they match right after
     * every update.
     */
    private void copyLocation(com.velsanix.location.api.LocationState location) {
        this.lon = location.longitude;
        this.lat = location.latitude;
        this.heading = location.angle;
        this.floorId = location.resultName;
        this.currentFloorId = location.resultName;
    }

    /**
     * The pixel value is converted to dp before the comparison, and updateTopBottomMargin is
     * queued only when the dp value differs from floatTopMargin; a top that converts to the
     * current value, such as the initial 65, queues nothing.
     */
    public void setTopMargin(int top) {
        int nt = UiUtils.pxToDp(top);
        if (nt != this.floatTopMargin) {
            this.floatTopMargin = nt;

            MapCommand command =
                    MapCommand.create("updateTopBottomMargin");
            this.addPendingCall(command);
        }
    }

    /**
     * A hidden fragment ignores the update entirely, leaving lon, lat and heading at their old
     * values. While not paused, the location goes to the page as a queued setLocationResult
     * command and the method returns. Only when paused is it forwarded to the native
     * IndoorLocation, and then only if enabled is set and the Cordova fragment exists.
     */
    public void onLocationChanged(com.velsanix.location.api.LocationState result) {
        if (this.isHidden()) return;

        copyLocation(result);

        if (!this.paused) {
            MapCommand c = MapCommand.create("setLocationResult");
            c.put("lon", result.longitude);
            c.put("lat", result.latitude);
            c.put("a", result.angle);
            c.put("floorId", result.resultName);
            // validFlag 0 sends code 220 and 1 sends code 102; any other value leaves code unset.
            if (result.validFlag == 0) {
                c.put("code", "220");
            } else if (result.validFlag == 1) {
                c.put("code", "102");
            }
            // r is 5 on every call, whatever result.accuracy is.
            c.put("r", 5);
            c.put("pushToStack", "false");

            this.addPendingCall(c);
            return;
        }

        if (!this.enabled) return;
        if (cordovaFragment == null) return;
        if (cordovaFragment == null) return;
        IndoorLocation indoorLocation = cordovaFragment.mIndoorLocation;
        if (indoorLocation != null) {
            // The accuracy is cast to int, dropping any fraction.
            PositionResult positionResult =
                    new PositionResult(
                            result.longitude,
                            result.latitude,
                            result.floor,
                            result.angle,
                            (int) result.accuracy);
            // Validity, route and raw coordinates and the floor name are set after construction,
            // since the constructor takes none of them.
            positionResult.valid = result.isValid();
            positionResult.routeX = result.routeX;
            positionResult.routeY = result.routeY;
            positionResult.rawX = result.rawX;
            positionResult.rawY = result.rawY;
            positionResult.floorId = result.resultName;
            indoorLocation.onPositionChanged(positionResult);
        }
    }

    public void setMapListener(MapViewCallback l) {
        mapListener = l;
    }

    /**
     * Whether MapCommandDispatcher shows this map page; the dual map clears it (setKeepAlive) when
     * it brings the outdoor map to the front.
     */
    public boolean isShowing() {
        return keepAlive2;
    }

    /**
     * Writes the same keepAlive2 flag as setKeepAlive in DXWebViewController, so the two setters
     * overwrite each other.
     */
    public void setShowing(boolean showing) {
        keepAlive2 = showing;
    }

    public void setMapReady(boolean ready) {
        this.mapReady = ready;
    }

    public void setBottomMargin(int bottom) {
        int nb = UiUtils.pxToDp(bottom);
        if (nb != this.floatRightBottomMargin) {
            this.floatRightBottomMargin = nb;

            MapCommand command =
                    MapCommand.create("updateTopBottomMargin");
            this.addPendingCall(command);
        }
    }

    @Override
    public void onPendingCall(com.velsanix.map.interfaces.MapCommand command) {
        // Without a Cordova fragment, which onCreateView creates, the command is dropped rather
        // than kept.
        if (cordovaFragment == null) return;
        if ("startNavigation".equals(command.command)) {
        }

        if (!ready || !pageLoaded) {
            (new Thread(new CommandSender(this, command))).start();
        } else {
            JSBridge jb = cordovaFragment.mJSBridge;
            if (jb != null) {
                MapCommand mc = command.copy();
                mc.put("method", command.command);
                jb.onMessageTransmitted(mc.params);
            }
        }
    }

    /**
     * Each known page event name picks one MapViewCallback method; names not listed here are
     * ignored.
     */
    public void dispatchMapEvent(com.velsanix.map.interfaces.MapCommand command) {
        if (mapListener == null) return;

        if (command.command.equals("mapInitFinished")) {
            // setPaused(true) runs before mapListener.onStart; onLocationChanged branches on the
            // paused flag.
            setPaused(true);
            mapListener.onStart();
        } else if (command.command.equals("mapInitFailed")) {
            String msg = (String) command.get("msg");
            // Reports error code 110 with the page's msg cast to String.
            mapListener.onError(110, msg);
        } else if (command.command.equals("onWebviewTimeOut")) {
            String msg = (String) command.get("msg");
            // Reports warning code 120 with a fixed message.
            mapListener.onWarning(120, "内存不足，请清理内存后再再次打开地图");
        } else if (command.command.equals("toOutdoorMap")) {
            mapListener.onResume();
        } else if (command.command.equals("openBuildList")) {
            mapListener.onCommandAck(command);
        } else if (command.command.equals("changeUserTrackingMode")) {
            Object obj = command.get("userTrackingMode");
            // The userTrackingMode value must already be a UserTrackingMode object; any other type
            // throws ClassCastException here.
            UserTrackingMode mode = (UserTrackingMode) obj;
            mapListener.onMapEvent(mode);
        } else if (command.command.equals("onNavigationFinished")) {
            mapListener.onCommand(command);
        } else if (command.command.equals("routeReviced")) {
            mapListener.onCommandResult(command);
        } else if (command.command.equals("onScreenTouched")) {
            mapListener.onDestroy();
        } else if (command.command.equals("goBackToState")) {
            // goBackToState and onCloseNavigation each pass their state string, empty when absent,
            // to onRouteSelected and onPoiSelected respectively.
            String state = command.getString("state", "");
            mapListener.onRouteSelected(state);
        } else if (command.command.equals("onCloseNavigation")) {
            String state = command.getString("state", "");
            mapListener.onPoiSelected(state);
        } else if (command.command.equals("onCameraChangeFinish")) {
            // The page's camera (lon, lat, heading, tilt, range), read back in this order by the
            // map fragment's history.
            this.cameraMinLon = command.getDouble("lon", 0);
            // A missing key falls back to 0, or to empty for floorId, so a partial event
            // overwrites the cached values instead of keeping them. For example, an event carrying
            // only lon leaves cameraZoom at 0, not at its earlier value.
            this.cameraMaxLon = command.getDouble("lat", 0);
            this.cameraMinLat = command.getDouble("heading", 0);
            this.cameraMaxLat = command.getDouble("tilt", 0);
            this.cameraZoom = command.getDouble("range", 0);
            this.cameraFloorId = command.getString("floorId", "");
        } else if (command.command.equals("showPoiDetail")) {
            String json =
                    command.getString("poiInfo", "");
            // An empty or missing poiInfo ends processing with no callback.
            if (json.length() == 0) return;

            try {
                // Malformed JSON lands in the catch below, so no showPoiDetail reaches the
                // listener.
                JSONObject jobj = new JSONObject(json);

                String poiId = jobj.optString("", "");
                String text = jobj.optString("text", "");
                double lon = jobj.optDouble("lon", 0);
                double lat = jobj.optDouble("lat", 0);

                // The building id falls back to MapConfig's current bdid when the POI JSON has no
                // bdid key. For example, {"text":"Gate","lon":1.5} yields targetBDID from
                // MapConfig, an empty targetFloorId and targetLat 0.
                String buildingId = MapConfig.getInstance().getBdid();
                buildingId = jobj.optString("bdid", buildingId);
                String floorId = jobj.optString("floorId", "");
                String address = jobj.optString("address", "");
                // arealType is read from the incoming command, not from the POI JSON, and defaults
                // to outdoor.
                String placeType = command.getString("arealType", "outdoor");

                // A new command is built for the listener rather than forwarding the page's own,
                // with startPosMode fixed to myPosition and endPosMode empty.
                MapCommand hc = MapCommand.create("showPoiDetail");
                hc.put("startPosMode", "myPosition");
                hc.put("endPosMode", "");
                hc.put("targetBDID", buildingId);
                hc.put("targetFloorId", floorId);
                hc.put("targetLon", lon);
                hc.put("targetLat", lat);
                hc.put("targetName", text);
                hc.put("targetAddress", address);
                hc.put("targetPoiType", placeType);
                hc.put("poiId", poiId);
                hc.put("lable", "");
                hc.put("detailed", "");

                mapListener.onCommandQueued(hc);
            } catch (Exception ex) {

            }

            return;
        } else if (command.command.equals("onMarkerClick")) {
            String markerId = command.getString("markerId", "");

            // An empty markerId is not forwarded.
            if (markerId.length() > 0) {
                mapListener.onUrlLoaded(markerId);
            }
        }
    }

    /**
     * Only sets ccbEnabled; no command is queued for the page.
     */
    public void setTrackingEnabled(boolean enabled) {
        this.ccbEnabled = enabled;
    }

    /**
     * With the page ready, queued commands go out in queue order through onPendingCall, null
     * entries are skipped, and the whole queue is cleared afterwards. Otherwise the base class
     * decides what happens to the queue.
     */
    @Override
    protected void flushPendingCalls() {
        // 开始执行命令
        if (this.ready && this.pageLoaded) {
            for (int index = 0; index < pendingCalls.size(); ++index) {
                MapCommand command = pendingCalls.get(index);
                if (command == null) {
                    continue;
                }

                onPendingCall(command);
            }

            pendingCalls.clear();
        } else {
            super.flushPendingCalls();
        }
    }

    /**
     * Queues a command only when the value changes; the flag travels under show as the string true
     * or false.
     */
    public void setFullFloorList(boolean value) {
        if (value != this.showFullFloorList) {
            this.showFullFloorList = value;
            MapCommand command =
                    MapCommand.create("showFullFloorList");
            String sv = value ? "true" : "false";
            command.put("show", sv);
            this.addPendingCall(command);
        }
    }

    /**
     * Uses the same updateTopBottomMargin command as the margin setters but adds show, and is
     * likewise queued only on a change.
     */
    public void setMarginShown(boolean value) {
        if (value != this.showBottomFloatMargin) {
            this.showBottomFloatMargin = value;
            MapCommand command =
                    MapCommand.create("updateTopBottomMargin");
            String sv = value ? "true" : "false";
            command.put("show", sv);
            this.addPendingCall(command);
        }
    }

    /**
     * Unlike the setters above, queues changeViewMode on every call, even when the mode is
     * unchanged.
     */
    public void setIs3d(boolean is3d) {
        MapCommand command = MapCommand.create("changeViewMode");
        String sv = is3d ? "true" : "false";
        command.put("is3d", sv);
        this.addPendingCall(command);
    }

    @Override
    public List<com.velsanix.map.interfaces.MapCommand> getCommandQueue() {
        List<com.velsanix.map.interfaces.MapCommand> arr = (List) pendingCalls.clone();
        pendingCalls.clear();
        this.ready = true;
        this.pageLoaded = true;

        return arr;
    }

    public boolean isMapReady() {
        return mapReady;
    }

    public void clearCallbacks() {}

    public void zoomOut() {
        MapCommand command = MapCommand.create("zoomOut");
        this.addPendingCall(command);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = FragmentAnimations.createAnimation(transit, enter, nextAnim);
        if (anim == null) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        return anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView2 == null) {
            rootView2 =
                    new FrameLayout(
                            com.velsanix.map.interfaces.MapViewController.getInstance().activity);
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            rootView2.setLayoutParams(lp);

            webContainer = new FrameLayout(new CordovaContext(com.velsanix.map.interfaces.MapViewController.getInstance().activity));
            FrameLayout.LayoutParams glp =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            rootView2.addView(webContainer, glp);

            // Unlike DXWebViewController, this fragment passes itself to initFragment and sets a
            // background color before the page loads.
            cordovaFragment = CordovaFragment.newInstance(getArguments());
            cordovaFragment.mTag = viewName;
            cordovaFragment.setBackgroundColorString("#c6efad");
            cordovaFragment.initFragment(
                    com.velsanix.map.interfaces.MapViewController.getInstance().activity,
                    getArguments(),
                    webContainer,
                    this);
            cordovaFragment.setPageInitListener(this);
        } else {
            ViewGroup vg = (ViewGroup) rootView2.getParent();
            if (vg != null) vg.removeView(rootView2);
        }

        // A new LoadingView is added on every call while showLoading is true.
        if (showLoading) {
            loadingView =
                    new LoadingView(com.velsanix.map.interfaces.MapViewController.getInstance().activity);
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            rootView2.addView(loadingView, lp);
            loadingView.show();
        }

        setupViews();

        MapCommand command = MapCommand.create("initPage");

        String url = MapConfig.getInstance().buildUrl(pageName, command);
        cordovaFragment.loadUrl(url);

        this.ready = true;

        return rootView2;
    }

    @Override
    public void onReceiveCommand(MapCommand command) {
        this.handler.obtainMessage(0, command).sendToTarget();
    }
}
