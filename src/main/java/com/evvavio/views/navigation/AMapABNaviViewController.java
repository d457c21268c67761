/*
 * Draws a hand-walked route for an area with no positioning, with no live location. It builds on
 * the bus navigation map but turns the location layer off. A pending command supplies the target
 * name, button label and a list of points. The controller draws a textured line through those
 * points, marks the first and last point, fills in the tip, button and page title, and fits the
 * camera to the route. Finishing closes any exit dialog and then posts an "onNavigationFinished"
 * command.
 */
package com.evvavio.views.navigation;

import android.os.Bundle;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;
import com.evvavio.utlis.MapUtils;

import java.util.List;

/**
 * AB路线，即平时所说的无定位区域导航
 */

public class AMapABNaviViewController extends AMapBusNaviViewController {
    /**
     * Start and end points are set only in onPendingCall, from the first and last route points;
     * they stay null until a route is drawn.
     */
    protected LatLng startPoint;
    protected LatLng endPoint;

    @Override
    protected void initMapView(Bundle savedState) {
        super.initMapView(savedState);
        // super.initMapView has already created the map with its location layer on; this call
        // hides the location dot and turns positioning off for this screen.
        if (aMap != null) {
            aMap.setMyLocationEnabled(false);
        }
    }


    @Override
    public void onPendingCall(MapCommand command) {
        // The command keys are "targetName", "buttonText" and "lines". The list is cast without a
        // check, so it must hold LatLonPoint items.
        String message = (String) command.get("targetName");
        String buttonText = (String) command.get("buttonText");
        List<LatLonPoint> list = (List<LatLonPoint>) command.get("lines");

        int count = list.size();
        // One point, or none, cannot form a line. In that case the controller reports "no route"
        // through DXMapApi with code 0 and draws nothing, so the tip, button and camera stay
        // unchanged.
        if (count < 2) {
            DXMapApi.getInstance().nofityMessageUpdate(0, "没有路径");
            return;
        }

        // The bounds builder gathers every route point in the same pass that fills the polyline,
        // so the camera can fit the whole route later.
        LatLngBounds.Builder latlngBounds = LatLngBounds.builder();
        PolylineOptions polylineOptions = new PolylineOptions();

        for (int i = 0; i < count; i++) {
            LatLng pt = new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude());
            polylineOptions.add(pt);

            latlngBounds.include(pt);

        }

        // The width is 16 dp converted to pixels. The line is drawn geodesic, with a tiled texture
        // loaded from the asset map_alr.png.
        polylineOptions.width(UiUtils.dpToPx(16))
                .geodesic(true)
                .setCustomTexture(MapUtils.loadBitmapDescriptor("map_alr.png"));

        aMap.addPolyline(polylineOptions);

        MarkerOptions MarkerOption = new MarkerOptions();
        // Start and end use the same 24x24 icon. With five points, the start marker sits at index
        // 0 and the end marker at index 4 (count - 1).
        startPoint = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
        MarkerOption.draggable(false);
        MarkerOption.position(startPoint);
        MarkerOption.icon(MapUtils.loadBitmapDescriptor("icon_huan_2x.png", 24, 24));
        aMap.addMarker(MarkerOption);

        endPoint = new LatLng(list.get(count - 1).getLatitude(), list.get(count - 1).getLongitude());
        MarkerOption = new MarkerOptions();
        MarkerOption.draggable(false);
        MarkerOption.position(endPoint);
        MarkerOption.icon(MapUtils.loadBitmapDescriptor("icon_huan_2x.png", 24, 24));
        aMap.addMarker(MarkerOption);

        // The tip text is a fixed notice that the signal is weak here, followed by a line break
        // and the target name.
        tipView.setTipText("此区域定位信号弱，请自行前往\n" + message);

        naviButton.setLabelText(buttonText);

        // Replaces the button's navigation listener with an adapter that holds this controller.
        naviButton.setNavListener(new ABNaviBackAdapter(this));

        // The AMap padding order is left, right, top, bottom, so the route is fitted inside 100,
        // 100, 200 and 220 dp margins.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(latlngBounds.build(), UiUtils.dpToPx(100), UiUtils.dpToPx(100), UiUtils.dpToPx(200), UiUtils.dpToPx(220)));

        // Sends the page title through the shared view listener: no positioning here, go to the
        // target yourself, and navigation restarts once positioning is back.
        MapViewController.getInstance().getViewListener().onPageTitleChanged("此区域内无定位，请自行前往" + message + "，当进入可定位区域，系统会重新为您导航");
    }


    /**
     * hideExitDialog presses button 1 of an open exit dialog before the finish command runs. The
     * simulate subclass overrides this method.
     */
    protected void onNaviFinished() {
        hideExitDialog();
        DXMapApi.getInstance().runCommand(MapCommand.create("onNavigationFinished"));
    }


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

}
