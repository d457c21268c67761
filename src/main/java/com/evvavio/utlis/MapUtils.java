package com.evvavio.utlis;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.foundation.utils.GeoPoint3;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between the map's point types and AMap's, and AMap icons from the asset images.
 */
public class MapUtils {

    /** The asset image scaled to widthDp x heightDp. */
    public static BitmapDescriptor loadBitmapDescriptor(String assetName, int widthDp, int heightDp) {
        return BitmapDescriptorFactory.fromBitmap(BitmapManager.getInstance().getResizedBitmap(assetName, widthDp, heightDp));
    }

    /** The asset image at its own size (route textures). */
    public static BitmapDescriptor loadBitmapDescriptor(String assetName) {
        return BitmapDescriptorFactory.fromBitmap(BitmapManager.getInstance().getBitmap(assetName));
    }

    public static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static LatLng toLatLng(GeoPoint3 point) {
        return new LatLng(point.latitude, point.longitude);
    }

    public static ArrayList<LatLng> toLatLngList(List<? extends LatLonPoint> points) {
        ArrayList<LatLng> list = new ArrayList<>();
        for (LatLonPoint point : points) {
            list.add(toLatLng(point));
        }
        return list;
    }

    public static NaviLatLng toNaviLatLng(LatLonPoint point) {
        return new NaviLatLng(point.getLatitude(), point.getLongitude());
    }

    public static NaviLatLng toNaviLatLng(GeoPoint3 point) {
        return new NaviLatLng(point.latitude, point.longitude);
    }

    /** Southwest becomes min and northeast max, in lng/lat. */
    public static BoundingBox toBoundingBox(LatLngBounds bounds) {
        return new BoundingBox(bounds.southwest.longitude, bounds.southwest.latitude,
                bounds.northeast.longitude, bounds.northeast.latitude);
    }
}
