/*
 * Passes every constructor argument to TransitRouteOverlay and differs only in overriding
 * createBusIcon, which returns a 20 by 20 descriptor loaded from amap_subway.png.
 */
package com.evvavio.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.services.core.LatLonPoint;
import com.velsanix.map.interfaces.MapOverlayListener;
import com.evvavio.utlis.MapUtils;

public class SubwayRouteOverlay extends TransitRouteOverlay implements MapOverlayListener {


    public SubwayRouteOverlay(Context context, AMap aMap, TransitLine path,
                              LatLonPoint start, LatLonPoint end) {
        super(context, aMap, path, start, end);
    }

    @Override
    protected BitmapDescriptor createBusIcon() {
        return MapUtils.loadBitmapDescriptor("amap_subway.png", 20, 20);
    }
}
