/*
 * Turns a group-members JSON response into map markers and a member list for the share-position
 * screen. Each response rebuilds the list from scratch: the local user comes first, built from the
 * latest location result, followed by one entry per element of the members array. Each member's
 * marker is replaced by a new one that carries a name bubble above a pin image. Markers for users
 * missing from the new list are removed, then the controller's members list is refilled and passed
 * to updateMemberList. No work is done once the controller has stopped running, or when the scene
 * has no node with the literal sharing-group name.
 */
package com.evvavio.views.ui;

import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.GeoMath;
import com.velsanix.foundation.utils.GeoPoint;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.ResponseListener;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.velsanix.scene.SceneObject;
import com.evvavio.model.PoiListItem;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.scene.SceneMarker;
import com.evvavio.scene.SceneVisitors;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群组成员更新监听器
 */
class GroupMemberUpdateListener implements ResponseListener {

    final DXSharePositionViewController controller;
    final SceneManager overlay;

    GroupMemberUpdateListener(DXSharePositionViewController parent, SceneManager manager) {
        controller = parent;
        overlay = manager;
    }

    @Override
    public void onResponse(String json) {
        // An empty body returns before any parsing. json is dereferenced before the try block, so
        // a null argument is not caught here.
        if (json.length() <= 0) {
            return;
        }
        try {
            // Responses that arrive after the screen has stopped are ignored, so no markers are
            // added to a closed scene.
            if (!controller.running) {
                return;
            }
            SceneGroup group = SceneVisitors.nodeFinder.findNodeByName(overlay.getRoot(), "位置共享");
            if (group == null) {
                return;
            }
            List<PoiListItem> poiList = new ArrayList();
            double lng = DXIntegratedLocationManager.getInstance().mLocationResult.longitude;
            double lat = DXIntegratedLocationManager.getInstance().mLocationResult.latitude;
            // The local user gets distance 0.0 and has the controller's userId passed as the third
            // argument; its floor and building come from the same location result.
            PoiListItem poi = new PoiListItem("[我的位置]", new GeoPoint(lng, lat), controller.userId, 0.0);
            poi.floorId = DXIntegratedLocationManager.getInstance().mLocationResult.resultName;
            poi.buildingId = DXIntegratedLocationManager.getInstance().mLocationResult.resultId;
            poiList.add(poi);

            JSONObject object = new JSONObject(json);
            // optJSONArray returns null when members is missing or is not an array. A null array,
            // or a null element from optJSONObject, then throws inside the try and is caught at
            // the end.
            JSONArray array = object.optJSONArray("members");
            for (int i = 0; i < array.length(); i ++) {
                JSONObject member = array.optJSONObject(i);
                // Missing fields fall back to defaults: empty ids, 0.0 coordinates, and a name
                // made of "user_" plus the array index. For example, a third member with no name
                // becomes user_2.
                String userId = member.optString("userId", "");
                double memberLng = member.optDouble("lng", 0.0);
                double memberLat = member.optDouble("lat", 0.0);
                String bdId = member.optString("bdid", "");
                // A bdid equal to this one literal value is stored as empty, which also changes
                // the layer chosen for the marker below.
                if (bdId.equals("B000A00001")) {
                    bdId = "";
                }
                String floorId = member.optString("floorId", "");
                String userName = member.optString("userName", "user_" + i);
                Log.i("onLogSucceed", "onLogSucceed:" + userName);
                // An earlier marker found for the same userId is rendered and removed before the
                // new one is built, so the member is replaced rather than added again.
                SceneMarker marker = SceneVisitors.markerFinder.findMarker(overlay, group, userId);
                if (marker != null) {
                    marker.render();
                    overlay.removeObject(marker);
                }
                marker = OverlayFactory.getInstance().createSceneMarker(IdGenerator.generateId(), userId);
                // An empty building id selects SceneObject.defaultWeight; any other value selects
                // defaultLayer.
                marker.setLayer(bdId.length() == 0 ? SceneObject.defaultWeight : SceneObject.defaultLayer);
                marker.setSize(30, 34);
                marker.setLabel(bdId);
                marker.setIconName(floorId);
                marker.setBdId(userId);
                marker.setTitle("share_group_poi_3x.png");
                marker.setSnippet("poi_selected.png");
                marker.setCategory(userName);
                // Latitude is passed before longitude to GeoPoint3, the reverse of the GeoPoint
                // calls in this method.
                marker.setPosition(new GeoPoint3(memberLat, memberLng));
                marker.setSelected(false);
                // The marker icon is a vertical LinearLayout (orientation 1) with centred children
                // (gravity 17) and wrap-content sizing (-2). It holds a BubbleTextView with the
                // user name at 42 dp high, then the pin bitmap resized to 30 by 34.
                // BitmapDescriptorFactory.fromView renders the layout into the marker image.
                LinearLayout layout = new LinearLayout(controller.getActivity());
                layout.setOrientation(1);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                layoutParams.gravity = 17;
                layout.setLayoutParams(layoutParams);
                BubbleTextView textView = new BubbleTextView(controller, controller.getActivity());
                textView.setTextSize(14.0F);
                textView.setPadding(22, 10, 22, 0);
                textView.setTextColor(UiUtils.colorWhite);
                textView.setText(userName);
                textView.setGravity(17);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, UiUtils.dpToPx(42));
                params.gravity = 17;
                layout.addView(textView, params);
                ImageView image = new ImageView(controller.getActivity());
                image.setImageBitmap(BitmapManager.getInstance().getResizedBitmap("share_group_poi_3x.png", 30, 34));
                params = new LinearLayout.LayoutParams(-2, -2);
                params.gravity = 17;
                layout.addView(image, params);
                marker.addMarker(BitmapDescriptorFactory.fromView(layout));
                overlay.addChild(group, marker);
                // On every member iteration, the local user's marker, if present, is moved to the
                // current location, again with latitude first.
                marker = SceneVisitors.markerFinder.findMarker(overlay, group, controller.userId);
                if (marker != null) {
                    marker.setPosition(new GeoPoint3(DXIntegratedLocationManager.getInstance().mLocationResult.latitude, DXIntegratedLocationManager.getInstance().mLocationResult.longitude));
                }
                // Distance is computed by GeoMath.greatCircleDistance from the local longitude and
                // latitude, read once at the start of the call, to the member's coordinates.
                poi = new PoiListItem(userName, new GeoPoint(memberLng, memberLat), userId, GeoMath.greatCircleDistance(lng, lat, memberLng, memberLat));
                poi.floorId = floorId;
                poi.buildingId = bdId;
                poiList.add(poi);
            }
            // Each old member whose address matches no entry in the new list has its marker
            // rendered and removed. This is a nested linear scan, so its cost grows with the old
            // count times the new count.
            for (PoiListItem item: controller.members) {
                boolean found = false;

                for (PoiListItem newItem: poiList) {
                    if (item.address.equals(newItem.address)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    SceneMarker marker = SceneVisitors.markerFinder.findMarker(overlay, group, item.address);
                    if (marker != null) {
                        marker.render();
                        overlay.removeObject(marker);
                    }
                }
            }
            // The members list is cleared and refilled in place rather than reassigned, so any
            // other holder of the same list object sees the new entries.
            controller.members.clear();
            controller.members.addAll(poiList);
            DXSharePositionViewController.updateMemberList(controller, controller.members);
        } catch (Exception e) {
            // Errors are logged and swallowed. When this happens, members keeps the previous
            // response's entries, but markers already changed earlier in the loop stay changed.
            Log.e("GroupMemberUpdate", "onResponse failed", e);
        }
    }
}
