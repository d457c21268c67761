/*
 * Turns a click on the view tied to an AMap marker into a marker tap: the marker's snippet is used
 * as a scene-object id in the fragment's dataSource, and only a found DXMarker or DXIndoorScene
 * reaches mapEventListener.
 */
package com.evvavio.views;

import android.view.View;

import com.amap.api.maps.model.Marker;
import com.velsanix.scene.SceneObject;

class MarkerInfoWindowClickListener implements View.OnClickListener {

    final DXAMapViewFragment fragment;
    final Marker marker;

    MarkerInfoWindowClickListener(DXAMapViewFragment parent, Marker marker) {
        this.fragment = parent;
        this.marker = marker;
    }

    @Override
    public void onClick(View view) {
        SceneObject sceneObject = fragment.dataSource.findById(marker.getSnippet());
        if (sceneObject != null && (sceneObject.getTypeName().equals("DXMarker") || sceneObject.getTypeName().equals("DXIndoorScene"))
                && fragment.mapEventListener != null) {
            fragment.mapEventListener.onMarkerTapped(sceneObject);
        }
    }

}
