/*
 * Turns actions on a POI list row into map commands or map updates for the results screen. The
 * locate action sends a showPoiDetail command and the delete action sends a takeToThere command.
 * Both start from the user's position and both are dropped on fast repeated clicks. Selecting a
 * row highlights its scene object on the POI layer and recentres the search result bounds on that
 * POI.
 */
package com.evvavio.views.ui;

import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.scene.SceneObject;
import com.evvavio.api.DXMapApi;
import com.evvavio.scene.SceneVisitors;
import com.evvavio.model.PoiListItem;
import com.evvavio.utlis.ViewUtils;
import com.evvavio.views.component.OnPoiActionListener;

class PoiItemActionListener implements OnPoiActionListener {
    final AMapShowPoisViewController controller;

    PoiItemActionListener(AMapShowPoisViewController controller) {
        this.controller = controller;
    }

    @Override // com.evvavio.views.component.OnPoiActionListener
    public void onPoiLocated(PoiListItem poi) {
        // Nothing is sent when ViewUtils.isFastClick returns true.
        if (!ViewUtils.isFastClick()) {
            MapCommand locateCommand = new MapCommand();
            locateCommand.command = "showPoiDetail";
            locateCommand.put("startPosMode", "myPosition");
            // endPosMode is sent empty. The target is described by the building, floor,
            // coordinates and text fields that follow.
            locateCommand.put("endPosMode", "");
            locateCommand.put("targetBDID", poi.buildingId);
            locateCommand.put("targetFloorId", poi.floorId);
            // Longitude comes from location.lng and latitude from location.lat, each boxed as a
            // Double.
            locateCommand.put("targetLon", Double.valueOf(poi.location.lng));
            locateCommand.put("targetLat", Double.valueOf(poi.location.lat));
            locateCommand.put("targetName", poi.name);
            locateCommand.put("targetAddress", poi.address);
            locateCommand.put("targetPoiType", poi.type);
            locateCommand.put("distance", poi.getDistanceText());
            locateCommand.put("poiId", poi.poiId);
            locateCommand.put("lable", poi.label);
            locateCommand.put("detailed", poi.detail);
            DXMapApi.getInstance().runCommand(locateCommand);
        }
    }

    @Override // com.evvavio.views.component.OnPoiActionListener
    public void onPoiDeleted(PoiListItem poi) {
        if (!ViewUtils.isFastClick()) {
            MapCommand deleteCommand = new MapCommand();
            // Builds a takeToThere command with the same start mode and target fields as the
            // locate command, but without distance, poiId, lable or detailed.
            deleteCommand.command = "takeToThere";
            deleteCommand.put("startPosMode", "myPosition");
            deleteCommand.put("endPosMode", "");
            deleteCommand.put("targetBDID", poi.buildingId);
            deleteCommand.put("targetFloorId", poi.floorId);
            deleteCommand.put("targetLon", Double.valueOf(poi.location.lng));
            deleteCommand.put("targetLat", Double.valueOf(poi.location.lat));
            deleteCommand.put("targetName", poi.name);
            deleteCommand.put("targetAddress", poi.address);
            deleteCommand.put("targetPoiType", poi.type);
            DXMapApi.getInstance().runCommand(deleteCommand);
        }
    }

    @Override // com.evvavio.views.component.OnPoiActionListener
    public void onPoiSelected(PoiListItem poi) {
        SceneObject poiObj;
        // The highlight is updated only when the row carries an object in tag. The cast assumes
        // that object is a SceneObject.
        if (poi.tag != null) {
            poiObj = (SceneObject) poi.tag;
            SceneVisitors.iconVisitor.updateSelection(this.controller.poiLayer, poiObj);
        }
        // Asks the map for the bounds of the query named 搜索结果 on this POI's floor. Null or invalid
        // bounds skip the recentring, but the list is still redrawn.
        BoundingBox bounds = this.controller.mapFragment.queryPoi("搜索结果", poi.floorId);
        if (bounds != null && bounds.isValid()) {
            // Shift the result layer's bounds so that they are centred on the selected POI
            GeoPoint3 sw = new GeoPoint3(bounds.min.lat, bounds.min.lng);
            GeoPoint3 ne = new GeoPoint3(bounds.max.lat, bounds.max.lng);
            // Example: with sw longitude 120.0 and ne longitude 120.2 the centre is 120.1. A POI
            // at 120.15 gives deltaX 0.05, so the new box spans 120.05 to 120.25 and keeps its
            // width of 0.2. Latitude is shifted the same way.
            double centerLon = (sw.getLongitude() + ne.getLongitude()) * 0.5d;
            double centerLat = (sw.getLatitude() + ne.getLatitude()) * 0.5d;
            double deltaX = poi.location.lng - centerLon;
            double deltaY = poi.location.lat - centerLat;
            // The arguments run south-west longitude, south-west latitude, north-east longitude,
            // north-east latitude. Only the position changes, not the width or height.
            BoundingBox newBounds = new BoundingBox(sw.getLongitude() + deltaX, sw.getLatitude() + deltaY, ne.getLongitude() + deltaX, ne.getLatitude() + deltaY);
            this.controller.mapFragment.onRouteResult(newBounds, poi.buildingId, poi.floorId);
        }
        // Runs on both paths, whether or not the map bounds were updated.
        this.controller.resultListView.postInvalidate();
    }
}
