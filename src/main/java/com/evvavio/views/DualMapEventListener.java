/*
 * Relays DXMapEventListener events to a DXDualMapViewFragment: init goes to cameraListener, marker
 * taps to loadListener, floor selection to gestureHandler.notifyStatus, tracking changes to
 * onMapLoaded, and clearing is ignored.
 */
package com.evvavio.views;

import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.velsanix.scene.SceneObject;

class DualMapEventListener implements DXMapEventListener {

    final DXDualMapViewFragment fragment;

    DualMapEventListener(DXDualMapViewFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onMapInitFinished() {
        // Listeners on the fragment may be null; then the event is dropped.
        if (fragment.cameraListener != null) {
            fragment.cameraListener.onMapInitFinished();
        }
    }

    @Override
    public void onMarkerTapped(SceneObject sceneObject) {
        if (fragment.loadListener != null) {
            fragment.loadListener.onResult(sceneObject);
        }
    }

    @Override
    public void onFloorSelected(GeoPoint3 geoPoint3) {
        fragment.gestureHandler.notifyStatus(geoPoint3);
    }

    @Override
    public void onUserTrackingChanged(UserTrackingMode userTrackingMode) {
        // The new mode is not passed on; onMapLoaded works from the fragment's own state.
        fragment.onMapLoaded();
    }

    @Override
    public void onMapCleared() {

    }
}
