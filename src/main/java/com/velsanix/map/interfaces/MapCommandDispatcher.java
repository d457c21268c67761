/*
 * Drives the web map fragment on behalf of the host map fragment: state setters, marker and
 * overlay operations and zoom calls each turn into a MapCommand on a shared commands list. Outside
 * a batch each addition flushes at once. Between beginBatch and endBatch, commands accumulate; at
 * the flush they are merged, stamped with the current margin and mode state, and handed to the web
 * fragment's pending calls. openPage opens a batch, loads building data when the page changes, and
 * lets PageLoadCallback show the page and close or cancel the batch. Every MapViewCallback method
 * forwards to the optional listener and is dropped when none is set.
 */
package com.velsanix.map.interfaces;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.factory.DXFactoryManager;
import com.velsanix.map.factory.FragmentCache;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.fragment.DXWebMapViewFragment;
import com.velsanix.map.fragment.MapViewCallback;
import com.velsanix.scene.WebMapMarker;
import com.velsanix.scene.SceneStub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * Bridge between the map UI and the underlying web page.
 * The class handles command queueing, batching and page navigation logic.
 */
public class MapCommandDispatcher implements MapViewCallback {
    protected DXMapViewFragment mapFragment;
    protected DXFactoryManager factoryManager;
    protected FragmentCache fragmentFactory;

    //map的各种状态
    protected int topMargin = 16;
    /**
     * Margins are held in dp after the setters convert them; flushCommands copies them into every
     * command instead of the setters sending them.
     */
    protected int bottomMargin = 16;
    protected int leftRightMargin = 12;
    protected boolean showFullFloorList = true;
    protected boolean bottomBarVisible = true;
    protected boolean outdoorMode = false;

    /**
     * Building id of the page on screen; a different requested id means new data and a new map
     * fragment.
     */
    public String currentPage = "";
    /**
     * While true, additions only queue; endBatch or cancelBatch resets it.
     */
    protected boolean batching = false;
    protected ArrayList<WebMapMarker> markers = new ArrayList<>();
    protected ArrayList<SceneStub> routeOverlays = new ArrayList<>();

    /**
     * Commands waiting for the next flush; mergeCommands may swap in a new list object.
     */
    protected ArrayList<MapCommand> commands = new ArrayList<>();
    protected MapViewCallback listener = null;
    public DXWebMapViewFragment webFragment = null;

    public MapCommandDispatcher(DXMapViewFragment dXMapViewFragment, DXFactoryManager fragmentFactory, FragmentCache dXFragmentFactory2) {
        this.mapFragment = dXMapViewFragment;
        this.factoryManager = fragmentFactory;
        this.fragmentFactory = dXFragmentFactory2;
    }

    /**
     * On a new building id it stores the id in MapConfig, builds a fresh fragment from the
     * "MapPage" factory and removes any fragment tagged "IndoorMap" in the same transaction; a
     * null factory result aborts with no change. isMapReady acts as an added-once flag: the first
     * time, the fragment is added to VIEW_ID_CONTAINER and given this dispatcher as its listener,
     * and later a hidden fragment is shown and onBuildingChanged fires. When bdid equals
     * currentPage, webFragment must already be set.
     */
    void showMapPage(String bdid, MapCommand mapCommand) {
        FragmentManager childFragmentManager = this.mapFragment.getChildFragmentManager();
        FragmentTransaction beginTransaction = childFragmentManager.beginTransaction();
        if (!this.currentPage.equals(bdid)) {
            this.fragmentFactory.take("MapPage");
            MapConfig.getInstance().setBdid(bdid);
            Fragment webFragment = this.factoryManager.getFactory("MapPage").createFragment();
            if (webFragment == null) {
                return;
            }
            DXWebMapViewFragment dXWebMapViewFragment = (DXWebMapViewFragment) childFragmentManager.findFragmentByTag("IndoorMap");
            if (dXWebMapViewFragment != null) {
                dXWebMapViewFragment.setShowing(false);
                beginTransaction.remove(dXWebMapViewFragment);
            }
            this.currentPage = bdid;
            this.setWebFragment((DXWebMapViewFragment) webFragment);
        }
        if (!this.webFragment.isMapReady()) {
            this.webFragment.setMapReady(true);
            this.webFragment.setMapListener(this);
            beginTransaction.add(MapConstants.VIEW_ID_CONTAINER, this.webFragment, "IndoorMap").commitAllowingStateLoss();
        } else if (!this.webFragment.isShowing()) {
            beginTransaction.show(this.webFragment).commitAllowingStateLoss();
            onBuildingChanged(bdid);
            this.webFragment.setShowing(true);
        }
        if (mapCommand != null) {
            // Queued last so that, when reached from openPage, the command joins the open batch.
            enqueueCommand(mapCommand);
        }
    }

    /**
     * The marker is kept locally so selectMarker can reset its highlight later; its create command
     * is queued.
     */
    public WebMapMarker addMarker(String id, String markerName, GeoPoint3 point, String data, String poi, String extra, String icon, int w, int h, String source) {
        WebMapMarker marker = new WebMapMarker(id, markerName, point, data, poi, extra, icon, w, h);
        marker.setMarkerId(id);
        marker.setMarkerType(source);
        markers.add(marker);
        commands.add(marker.buildCreateCommand());
        if (!this.batching) {
            flushCommands();
        }
        return marker;
    }
    

    @Override
    public void onStart() {
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    @Override
    public void onError(int code, String message) {
        if (this.listener != null) {
            this.listener.onError(code, message);
        }
    }

    public void setView3d(boolean is3d) {
        MapCommand mapCommand = MapCommand.create("changeViewMode");
        mapCommand.put("is3d", is3d ? "true" : "false");
        enqueueCommand(mapCommand);
    }

    public void removeMarker(WebMapMarker marker) {
        if (this.markers.contains(marker)) {
            this.markers.remove(marker);
        }
        // The remove command is queued even when the marker was not in the local list.
        this.commands.add(marker.buildRemoveCommand());
        if (!this.batching) {
            flushCommands();
        }
    }

    public void setMarkerVisible(WebMapMarker marker, boolean visible) {
        marker.setVisible(visible);
        this.commands.add(marker.buildToggleCommand());
        if (!this.batching) {
            flushCommands();
        }
    }

    @Override
    public void onLocationChanged(GeoPoint3 point) {
        if (this.listener != null) {
            this.listener.onLocationChanged(point);
        }
    }

    /**
     * validFlag 0 sends code "220", 1 sends "102", and any other value sends no code; a null
     * resultName is left out because put skips nulls.
     */
    public void sendLocationResult(LocationState locationResult) {
        MapCommand command = MapCommand.create("setLocationResult");
        command.put("lon", Double.valueOf(locationResult.longitude));
        command.put("lat", Double.valueOf(locationResult.latitude));
        command.put("a", Float.valueOf(locationResult.angle));

        if (locationResult.validFlag == 0) {
            command.put("code", "220");
        } else if (locationResult.validFlag == 1) {
            command.put("code", "102");
        }
        command.put("floorId", locationResult.resultName);
        command.put("r", 5);
        command.put("pushToStack", "false");
        enqueueCommand(command);
    }

    public void setWebFragment(DXWebMapViewFragment webFragment) {
        this.webFragment = webFragment;
    }

    public void setListener(MapViewCallback callback) {
        this.listener = callback;
    }


    @Override
    public void onCommand(MapCommand cmd) {
        if (this.listener != null) {
            this.listener.onCommand(cmd);
        }
    }

    @Override
    public void onMapEvent(UserTrackingMode event) {
        if (this.listener != null) {
            this.listener.onMapEvent(event);
        }
    }

    @Override
    public void onFloorChanged(String floorPlanId) {
        if (this.listener != null) {
            this.listener.onFloorChanged(floorPlanId);
        }
    }

    /**
     * When the building changes, the batch stays open across the asynchronous data load, and
     * PageLoadCallback ends it on success or cancels it on failure; onFloorChanged receives the
     * building id here. For the current building the page is shown and the batch flushed at once.
     */
    public void openPage(String bdid, MapCommand command, ProgressListener listener) {
        beginBatch();
        if (!this.currentPage.equals(bdid)) {
            onFloorChanged(bdid);
            DataLoader.getInstance().loadData(bdid, new PageLoadCallback(this, bdid, command, listener));
            return;
        }
        showMapPage(bdid, command);
        endBatch();
    }

    public boolean setTopMargin(int topMargin) {

        // The px value is converted to dp before comparing, so px values that map to the same dp
        // count as unchanged and return false. The queued command carries no params; the new
        // margin reaches the page through the fields flushCommands adds.
        int margin = UiUtils.pxToDp(topMargin);
        if (margin == this.topMargin) {
            return false;
        }
        this.topMargin = margin;
        enqueueCommand(MapCommand.create("updateTopBottomMargin"));
        return true;
    }

    public boolean setShowFullFloorList(boolean show) {
        if (show == this.showFullFloorList) {
            return false;
        }
        this.showFullFloorList = show;
        MapCommand mapCommand = MapCommand.create("showFullFloorList");
        mapCommand.put("show", this.showFullFloorList ? "true" : "false");
        enqueueCommand(mapCommand);
        return true;
    }

    @Override
    public void onStop() {
        if (this.listener != null) {
            this.listener.onStop();
        }
    }

    @Override
    public void onWarning(int code, String message) {
        if (this.listener != null) {
            this.listener.onWarning(code, message);
        }
    }

    /**
     * Clears the highlight flag on every tracked marker, then sets it on the given one, which need
     * not be tracked; only that marker's highlight command is queued.
     */
    public void selectMarker(WebMapMarker marker) {
        Iterator<WebMapMarker> it = this.markers.iterator();
        while (it.hasNext()) {
            it.next().setHighlighted(false);
        }
        marker.setHighlighted(true);
        this.commands.add(marker.buildHighlightCommand());
        if (!this.batching) {
            flushCommands();
        }
    }

    @Override
    public void onBuildingChanged(String bdid) {
        if (this.listener != null) {
            this.listener.onBuildingChanged(bdid);
        }
    }

    @Override
    public void onCommandQueued(MapCommand command) {
        if (this.listener != null) {
            this.listener.onCommandQueued(command);
        }
    }

    public boolean setBottomMargin(int bottomMargin) {
        int margin = UiUtils.pxToDp(bottomMargin);
        if (margin == this.bottomMargin) {
            return false;
        }
        this.bottomMargin = margin;
        enqueueCommand(MapCommand.create("updateTopBottomMargin"));
        return true;
    }

    /**
     * Reuses the updateTopBottomMargin command with a show flag; the flag also changes
     * floatLeftBottomMargin on every later flush.
     */
    public boolean setBottomBarVisible(boolean visible) {
        if (visible == this.bottomBarVisible) {
            return false;
        }
        this.bottomBarVisible = visible;
        MapCommand mapCommand = MapCommand.create("updateTopBottomMargin");
        mapCommand.put("show", this.bottomBarVisible ? "true" : "false");
        enqueueCommand(mapCommand);
        return true;
    }

    @Override
    public void onResume() {
        if (this.listener != null) {
            this.listener.onResume();
        }
    }

    @Override
    public void onRouteSelected(String message) {
        if (this.listener != null) {
            this.listener.onRouteSelected(message);
        }
    }

    @Override
    public void onCommandResult(MapCommand command) {
        if (this.listener != null) {
            this.listener.onCommandResult(command);
        }
    }

    /**
     * Tracking on the web fragment is set on every call, even when the mode is unchanged and false
     * is returned.
     */
    public boolean setOutdoorMode(boolean enabled) {
        if (this.webFragment != null) {
            this.webFragment.setTrackingEnabled(enabled);
        }
        if (enabled == this.outdoorMode) {
            return false;
        }
        this.outdoorMode = enabled;
        enqueueCommand(MapCommand.create("updateTopBottomMargin"));
        return true;
    }

    @Override
    public void onDestroy() {
        if (this.listener != null) {
            this.listener.onDestroy();
        }
    }

    @Override
    public void onPoiSelected(String poiId) {
        if (this.listener != null) {
            this.listener.onPoiSelected(poiId);
        }
    }


    @Override
    public void onCommandAck(MapCommand command) {
        if (this.listener != null) {
            this.listener.onCommandAck(command);
        }
    }

    public void beginBatch() {
        this.batching = true;
    }

    @Override
    public void onUrlLoaded(String url) {
        if (this.listener != null) {
            this.listener.onUrlLoaded(url);
        }
    }

    public void enqueueCommand(MapCommand command) {
        this.commands.add(command);
        if (!this.batching) {
            flushCommands();
        }
    }

    /**
     * Local markers are cleared before one clearAllMarker command is queued with pushToStack
     * "false".
     */
    public void clearMarkers() {
        this.markers.clear();
        MapCommand mapCommand = MapCommand.create("clearAllMarker");
        mapCommand.put("pushToStack", "false");
        this.commands.add(mapCommand);
        if (!this.batching) {
            flushCommands();
        }
    }


    /**
     * Returns a local SceneStub tracked in routeOverlays; the queued command carries an empty data
     * param.
     */
    public SceneStub createRouteOverlay() {
        SceneStub overlay = new SceneStub();
        this.routeOverlays.add(overlay);
        MapCommand command = MapCommand.create("createRouteOverlay");
        command.put("data", "");
        this.commands.add(command);
        if (!this.batching) {
            flushCommands();
        }
        return overlay;
    }


    /**
     * Runs of consecutive commands whose canCombine param is "true" and that share a name collapse
     * into one new command of that name, with pushToStack "false" and a commandList built from
     * each member's "command" param. For example [setA{command=x,canCombine=true},
     * setA{command=y,canCombine=true}, zoomIn] becomes [setA{commandList=[x,y]}, zoomIn]. A
     * non-combinable command or a name change closes the run, and lists of zero or one command are
     * left alone.
     */
    public void mergeCommands() {
        MapCommand current = null;
        String combinedList = "";
        if (this.commands.size() <= 1) {
            return;
        }
        ArrayList<MapCommand> filtered = new ArrayList<>();
        for (int index = 0; index < this.commands.size(); index ++) {
            MapCommand command = this.commands.get(index);
            if (!command.getString("canCombine", "false").equals("true")) {
                filtered.add(command);
                if (current != null) {
                    current.put("commandList", "[" + combinedList + "]");
                }
                current = null;
            } else {
                if (current == null || !Objects.equals(current.command, command.command)) {
                    if (current != null) {
                        current.put("commandList", "[" + combinedList + "]");
                    }
                    current = MapCommand.create(command.command);
                    current.put("pushToStack", "false");
                    filtered.add(current);
                    combinedList = "";
                }
                if (combinedList.length() != 0) {
                    combinedList = combinedList + ",";
                }
                combinedList = combinedList + command.getString("command", "");
            }
        }
        if (current != null) {
            current.put("commandList", "[" + combinedList + "]");
        }
        // The list is replaced only when merging shortened it; otherwise the original commands
        // stay.
        if (filtered.size() != this.commands.size()) {
            this.commands.clear();
            this.commands = filtered;
        }
    }

    /**
     * Each command gets the location status code plus the current margin and mode fields before
     * going to the web fragment; floatLeftBottomMargin drops by 50 while the bottom bar is hidden,
     * e.g. 16 becomes -34. With no web fragment nothing is handed over, but the list is still
     * cleared.
     */
    public void flushCommands() {
        mergeCommands();

        for (MapCommand command : this.commands) {
            if (this.webFragment != null) {
                command.put("locationCitycode", DXIntegratedLocationManager.getInstance().mLocationResult.statusCode);
                command.put("floatTopMargin", topMargin);
                command.put("floatLeftBottomMargin", this.bottomBarVisible ? bottomMargin : bottomMargin - 50);
                command.put("floatRightBottomMargin", bottomMargin);
                command.put("floatLeftRightMargin", leftRightMargin);
                command.put("showFullFloorList", Boolean.valueOf(showFullFloorList));
                command.put("ccb", Boolean.valueOf(outdoorMode));
                this.webFragment.addPendingCall(command);
            }
        }
        this.commands.clear();
    }

    public Fragment getWebFragment() {
        return this.webFragment;
    }


    /**
     * Flushes only while a batch is open, so a second call or a call without beginBatch does
     * nothing; the flag is cleared after the flush.
     */
    public void endBatch() {
        if (this.batching) {
            flushCommands();
            this.batching = false;
        }
    }

    /**
     * Drops every queued command unsent and leaves batch mode.
     */
    public void cancelBatch() {
        this.commands.clear();
        this.batching = false;
    }

    public void zoomIn() {
        enqueueCommand(MapCommand.create("zoomIn"));
    }

    public void zoomOut() {
        enqueueCommand(MapCommand.create("zoomOut"));
    }
}
