/*
 * Turns map-view lifecycle, error and selection callbacks for a DXDualMapViewFragment into
 * fragment state changes, calls to its optional listeners, or commands run through DXMapApi.
 * onFloorChanged sets the switching flag; onStart, onError and onWarning clear it and dismiss
 * EvvaVio's GIF window. The error and warning paths also re-enable rerouting in NavigationSession
 * and, while tracking or emulation is on, send the map back to MapStateRoute.
 */
package com.evvavio.views;

import android.widget.Toast;

import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.map.fragment.MapViewCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.velsanix.scene.SceneObject;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.EvvaVio;
import com.evvavio.model.NavigationSession;

class FragmentMapCallback implements MapViewCallback {

    final DXDualMapViewFragment fragment;

    FragmentMapCallback(DXDualMapViewFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onStart() {
        this.fragment.setZoomVisible(true);
        // The indoor map becomes the current one, and its open page names the building.
        this.fragment.currentFragment = this.fragment.indoorMap.webFragment;
        this.fragment.cityCode = this.fragment.indoorMap.currentPage;
        // Ends the switch that onFloorChanged started; the failure paths clear it too, so it ends
        // whether loading succeeds or not.
        this.fragment.switching = false;
        // The type is set before mapListener hears the cityCode, so a listener reading the
        // fragment already sees indoor.
        this.fragment.setMapType(MapType.DXMapTypeIndoor);
        if (this.fragment.mapListener != null) {
            this.fragment.mapListener.onRouteResult(this.fragment.cityCode);
        }

        EvvaVio.getInstance().dismissGifWindow();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        fragment.switching = false;
        // Shows the message as a short toast on the activity held by MapViewController.
        Toast.makeText(MapViewController.getInstance().activity, errorMessage, Toast.LENGTH_SHORT).show();
        EvvaVio.getInstance().dismissGifWindow();
        NavigationSession.getInstance().rerouteEnabled = true;

        // Only during tracking or emulation is the map returned to the route state.
        if (NavigationSession.getInstance().trackingEnabled || NavigationSession.getInstance().emulatorEnabled) {
            DXMapApi.getInstance().goBackToState("MapStateRoute");
        }
    }

    @Override
    public void onWarning(int warningCode, String warningMessage) {
        // Handled exactly like onError.
        fragment.switching = false;
        Toast.makeText(MapViewController.getInstance().activity, warningMessage, Toast.LENGTH_SHORT).show();
        EvvaVio.getInstance().dismissGifWindow();
        NavigationSession.getInstance().rerouteEnabled = true;

        if (NavigationSession.getInstance().trackingEnabled || NavigationSession.getInstance().emulatorEnabled) {
            DXMapApi.getInstance().goBackToState("MapStateRoute");
        }

    }

    @Override
    public void onCommandResult(com.velsanix.map.interfaces.MapCommand mapCommand) {
        // The command is not inspected; any result only signals statusListener.onReady.
        if (this.fragment.statusListener != null) {
            this.fragment.statusListener.onReady();
        }

    }

    @Override
    public void onCommand(com.velsanix.map.interfaces.MapCommand mapCommand) {
        if (this.fragment.cameraListener != null) {
            this.fragment.cameraListener.onMapRouteFinished(mapCommand);
        }
    }

    @Override
    public void onRouteSelected(String routeID) {
        // routeID must be non-null since length() is called; an empty one is ignored, otherwise it
        // is used as the state name.
        if (routeID.length() != 0) {
            DXMapApi.getInstance().goBackToState(routeID);
        }
    }

    @Override
    public void onUrlLoaded(String url) {
        // The url string serves as an id for the location manager lookup; only a DXMarker result
        // reaches loadListener.
        SceneObject sceneObject = this.fragment.getLocationManager().findById(url);
        if (sceneObject != null && sceneObject.getTypeName().equals("DXMarker") && this.fragment.loadListener != null) {
            this.fragment.loadListener.onResult(sceneObject);
        }

    }

    @Override
    public void onCommandQueued(com.velsanix.map.interfaces.MapCommand mapCommand) {
        // Each queued command is run right away.
        DXMapApi.getInstance().runCommand(mapCommand);
    }

    @Override
    public void onPoiSelected(String poiID) {
        if (poiID.length() != 0) {
            if (this.fragment.tapListener != null) {
                this.fragment.tapListener.onPoiResult(poiID);
            }

        }
    }

    @Override
    public void onBuildingChanged(String buildingID) {
        // buildingID is unused; the indoor type and the indoor web fragment become current.
        fragment.setMapType(MapType.DXMapTypeIndoor);
        fragment.currentFragment = fragment.indoorMap.webFragment;
    }

    @Override
    public void onFloorChanged(String floor) {
        // Switching stays true until onStart, onError or onWarning clears it.
        fragment.switching = true;
        EvvaVio.getInstance().showMapLoadingImg(floor, true);
    }

    @Override
    public void onCommandAck(com.velsanix.map.interfaces.MapCommand mapCommand) {
        // The acknowledged command is ignored; a new openBuildList command with the current
        // cityCode as bdid is run instead.
        MapCommand command = MapCommand.create("openBuildList");
        command.put("bdid", (Object) this.fragment.cityCode);
        DXMapApi.getInstance().runCommand(command);
    }

    @Override
    public void onDestroy() {
        // Same reset as TrackingResetHandler: outdoor map and fragment go to none unless already
        // there, then floorListener is closed regardless.
        UserTrackingMode mode = UserTrackingMode.DXUserTrackingModeNone;
        if (mode != this.fragment.trackingMode) {
            this.fragment.outdoorMap.setTrackingMode(mode);
            this.fragment.applyTrackingMode(mode);
        }

        if (this.fragment.floorListener != null) {
            this.fragment.floorListener.onClose();
        }

    }

    @Override
    public void onMapEvent(UserTrackingMode mode) {
        fragment.onMapLoaded();
    }

    @Override
    public void onResume() {
        // Resuming hands the fragment an empty command name and a null command.
        this.fragment.dispatchCommand("", (MapCommand)null);
    }

    @Override
    public void onLocationChanged(GeoPoint3 location) {
        fragment.gestureHandler.notifyStatus(location);
    }
}
