package com.evvavio.utlis;

import android.graphics.Bitmap;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.foundation.utils.GeoPoint3;
import com.evvavio.overlay.BusLine;
import com.evvavio.overlay.BusPath;
import com.evvavio.overlay.RouteOption;
import com.evvavio.overlay.RoutePath;
import com.evvavio.overlay.RouteSegment;
import com.evvavio.overlay.RouteStep;
import com.evvavio.overlay.TransitLine;
import com.evvavio.views.component.LineSegment;
import com.evvavio.views.component.StationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between the map's point types and AMap's, AMap icons from the asset images, and
 * the texts and chips of a transit route for its list page.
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

    /** The rides (bus or subway lines) of every transit leg of the option, in route order. */
    private static List<RouteStep> getRides(RouteOption option) {
        List<RouteStep> rides = new ArrayList<>();
        for (RoutePath path : option.getPaths()) {
            if (path instanceof BusPath && ((BusPath) path).busLine != null) {
                rides.addAll(getRides(((BusPath) path).busLine));
            }
        }
        return rides;
    }

    private static List<RouteStep> getRides(TransitLine line) {
        List<RouteStep> rides = new ArrayList<>();
        for (BusLine busLine : line.getBusLines()) {
            rides.addAll(busLine.segments);
        }
        return rides;
    }

    /** Where the rides start and end: "<first stop>上车，<last stop>下车"; "" without rides. */
    public static String getRouteName(RouteOption option) {
        List<RouteStep> rides = getRides(option);
        if (rides.isEmpty()) {
            return "";
        }
        return rides.get(0).startNode.name + TextConstants.BOARD + "，"
                + rides.get(rides.size() - 1).endNode.name + TextConstants.ALIGHT;
    }

    /**
     * The station row of the list page: the start icon (order 2), then per ride its boarding stop
     * (order 1), its line in the line colour (order 5) and its leaving stop (order 1), then the end
     * icon (order 3).
     */
    public static ArrayList<StationInfo> getStations(RouteOption option) {
        ArrayList<StationInfo> stations = new ArrayList<>();
        int id = 0;
        stations.add(new StationInfo(id++, "", 2, "select_start_3x.png", 0));
        for (RouteStep ride : getRides(option)) {
            stations.add(new StationInfo(id++, ride.startNode.name, 1, "", 0));
            stations.add(new StationInfo(id++, ride.instruction, 5, "", ride.type));
            stations.add(new StationInfo(id++, ride.endNode.name, 1, "", 0));
        }
        stations.add(new StationInfo(id, "", 3, "select_end_3x.png", 0));
        return stations;
    }

    /** One chip per line the route rides, named as the line. */
    public static ArrayList<LineSegment> getSegments(RouteOption option) {
        ArrayList<LineSegment> segments = new ArrayList<>();
        for (RouteStep ride : getRides(option)) {
            segments.add(new LineSegment(ride.instruction));
        }
        return segments;
    }

    /** Subway icon for a leg that rides a subway line, bus icon for another ride, walk icon else. */
    public static Bitmap getSegmentIcon(RouteSegment segment) {
        String icon = "amap_man.png";
        if (segment instanceof TransitLine) {
            List<RouteStep> rides = getRides((TransitLine) segment);
            if (!rides.isEmpty()) {
                icon = rides.get(0).tip.contains("地铁") ? "icon_subway.png" : "amap_bus.png";
            }
        }
        return BitmapManager.getInstance().getResizedBitmap(icon, 20, 20);
    }

    /** "乘车<line>，<stop>下车" for each ride of a transit leg; the instruction of any other leg. */
    public static String getSegmentLabel(RouteSegment segment) {
        if (segment instanceof TransitLine) {
            StringBuilder label = new StringBuilder();
            for (RouteStep ride : getRides((TransitLine) segment)) {
                if (label.length() > 0) {
                    label.append("，");
                }
                label.append(TextConstants.RIDE).append(ride.instruction).append("，")
                        .append(ride.endNode.name).append(TextConstants.ALIGHT);
            }
            if (label.length() > 0) {
                return label.toString();
            }
        }
        return segment.getInstruction();
    }
}
