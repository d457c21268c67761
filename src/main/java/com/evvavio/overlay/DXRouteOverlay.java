/*
 * Draws a route on an AMap map as polylines and markers and keeps every object it adds in lists,
 * so that visibility, z-index and transparency can be changed later and render() can remove them
 * all at once. Start and end markers take their positions from the MapViewController singleton;
 * when the user's point is more than 5 away from the route's own end point, a dotted connector is
 * drawn between them. Bounds cover startPoint, endPoint and every point of every tracked polyline,
 * and zoomToRoute hands them to the map fragment. aMap, startPoint and endPoint must be set before
 * markers, lines or bounds are built.
 */
package com.evvavio.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.foundation.utils.GeoMath;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.scene.SceneObject;
import com.evvavio.utlis.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class DXRouteOverlay extends SceneObject {
    protected List<Marker> markers = new ArrayList<>();
    protected List<Polyline> polylines = new ArrayList<>();
    protected float lineWidth = 10.0f;
    protected float lineZIndex = 1000.0f;
    protected boolean markersVisible = true;

    protected AMap aMap;
    protected Context context;
    protected Marker startMarker;
    protected Marker endMarker;
    protected LatLng startPoint;
    protected LatLng endPoint;

    /**
     * The default of 3 sets both bits, so both markers are drawn. With 2, 2&1 is 0, so the start
     * marker is skipped unless startType is non-empty, while 2&2 is non-zero, so the end marker is
     * drawn.
     */
    protected int pointFlags = 3;// 位标志（0=不绘制，1=绘制起点，2=绘制终点）

    protected String startType = "";
    protected String endType = "";
    public int selectedIndex = -1;
    public DXRouteOverlay(Context context) {
        this.context = context;
        // defaultWeight and layer are inherited from SceneObject.
        this.layer = defaultWeight;
        typeName = "DXRouteOverlay";
    }
    /**
     * Each bitmap is recycled at most once, because the reference is set to null afterwards and a
     * repeated call skips it.
     */
    private void recycleBitmaps() {
        if (walkIcon != null) {
            walkIcon.recycle();
            walkIcon = null;
        }
        if (viaIcon != null) {
            viaIcon.recycle();
            viaIcon = null;
        }
        if (startIcon != null) {
            startIcon.recycle();
            startIcon = null;
        }
        if (endIcon != null) {
            endIcon.recycle();
            endIcon = null;
        }
        if (transitIcon != null) {
            transitIcon.recycle();
            transitIcon = null;
        }
    }

    protected int getWalkColor() {
        return Color.parseColor("#6db74d");
    }

    protected int getBusColor() {
        return Color.parseColor("#537edc");
    }

    /**
     * Driving uses the same color value as bus.
     */
    protected int getDrivingColor() {
        return Color.parseColor("#537edc");
    }


    /**
     * 设置线路透明度
     */
    public void setLineTransparency(float transparency) {
        // This changes only lines that already exist and is not stored, so lines added later keep
        // their own transparency.
        for (int i = 0; i < polylines.size(); ++i) {
            polylines.get(i).setTransparency(transparency);
        }
    }

    /***
     * 设置要绘制的点标志
     * @param flag 0=不绘制，1=绘制起点，2=绘制终点
     */
    public void setPointFlags(int flag)
    {
        pointFlags = flag;
    }

    /**
     * 增加路线标志
     */
    protected void addMarker(MarkerOptions options) {
        if (options == null) {
            return;
        }
        // aMap must already be assigned. Only markers added here go into the markers list that
        // setMarkersVisible controls; start and end markers are held separately.
        Marker marker = aMap.addMarker(options);
        if (marker != null) {
            markers.add(marker);
        }
    }

    /**
     * 增加路线
     */
    protected void addPolyline(PolylineOptions options) {
        if (options == null) {
            return;
        }

        Polyline polyline = aMap.addPolyline(options);
        if (polyline != null) {
            // Each new line gets the current lineZIndex, so lines added after setLineZIndex still
            // match the ones it updated.
            polyline.setZIndex(lineZIndex);
            polylines.add(polyline);
        }
    }

    /***
     * 起点类型
     * @param type start 起点, huan 换乘点
     */
    public void setStartType(String type){
        startType = type;
    }

    @Override
    public void setVisible(boolean visible) {
        // Hiding hides everything. Showing always shows polylines and the start and end markers,
        // but route markers follow markersVisible.
        super.setVisible(visible);
        if (!visible) {
            if (polylines != null && polylines.size() > 0) {
                for (int i = 0; i < polylines.size(); ++i) {
                    polylines.get(i).setVisible(false);
                }
            }

            if (markers != null && markers.size() > 0) {
                for (int i = 0; i < markers.size(); ++i) {
                    markers.get(i).setVisible(false);
                }
            }

            if (startMarker != null) {
                startMarker.setVisible(false);
            }

            if (endMarker != null) {
                endMarker.setVisible(false);
            }
        } else {
            if (polylines != null && polylines.size() > 0) {
                for (int i = 0; i < polylines.size(); ++i) {
                    polylines.get(i).setVisible(true);
                }
            }

            if (markers != null && markers.size() > 0) {
                for (int i = 0; i < markers.size(); ++i) {
                    markers.get(i).setVisible(markersVisible);
                }
            }

            if (startMarker != null) {
                startMarker.setVisible(true);
            }

            if (endMarker != null) {
                endMarker.setVisible(true);
            }
        }
    }

    public void zoomToRoute() {
        // getBounds also needs endPoint. Any failure while building the bounds or reaching the map
        // fragment is caught and only printed.
        if (startPoint == null)
            return;
        if (aMap == null)
            return;
        try {
            BoundingBox bound = getBounds();
            MapViewController.getInstance().getMapFragment().onRouteResult(bound, "", "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置线路所处的图层
     * @param zIndex 图层
     */
    public void setLineZIndex(float zIndex) {
        // The loop updates existing lines, and the stored value is applied to lines added later by
        // addPolyline.
        for (int i = 0; i < polylines.size(); ++i) {
            polylines.get(i).setZIndex(zIndex);
        }
        lineZIndex = zIndex;
    }

    /**
     * 设置终点类型
     * @param type end 终点, huan 换乘点
     */
    public void setEndType(String type){
        endType = type;
    }


    /**
     * 设置线路的宽度
     * @param width 宽度
     */
    public void setLineWidth(float width) {
        // Only the stored value changes. Existing polylines keep their width, but connectors built
        // later read it through getLineWidth.
        lineWidth = width;
    }

    /**
     * 设置途经标志的可见状态
     * @param isVisible 可见/不可见
     * */
    public void setMarkersVisible(final boolean isVisible) {
        try {
            // The flag is stored so that setVisible(true) honours it later.
            markersVisible = isVisible;

            // This acts even while the overlay is hidden, so passing true shows the route markers
            // immediately.
            if (markers != null && markers.size() > 0) {
                for (int i = 0; i < markers.size(); ++i) {
                    markers.get(i).setVisible(isVisible);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void render() {
        // render removes every tracked map object and then releases any held bitmaps.
        if (startMarker != null)
            startMarker.remove();
        if (endMarker != null)
            endMarker.remove();
        for(Marker marker:markers)
            marker.remove();
        for(Polyline polyline:polylines)
            polyline.remove();
        recycleBitmaps();
    }


    @Override
    public BoundingBox getBounds() {
        return MapUtils.toBoundingBox(buildLatLngBounds());
    }


    protected BitmapDescriptor createEmptyIcon() {
        // The route icons load 20x20 descriptors by asset name, while the start and end markers
        // load theirs at 32x32.
        return MapUtils.loadBitmapDescriptor("icon_kong.png",20,20);
    }
    protected BitmapDescriptor createDestIcon() {
        return MapUtils.loadBitmapDescriptor("icon_dest.png",20,20);
    }
    protected BitmapDescriptor createBusIcon(){  return MapUtils.loadBitmapDescriptor("amap_bus.png",20,20);    }
    protected BitmapDescriptor createManIcon(){  return MapUtils.loadBitmapDescriptor("amap_man.png",20,20);    }
    protected BitmapDescriptor createSubwayIcon() {    return  MapUtils.loadBitmapDescriptor("icon_subway.png",20,20);  }

    private Bitmap walkIcon,viaIcon,startIcon,endIcon,transitIcon;

    protected void addStartEndMarkers() {

        // A non-empty startType forces the start marker to be drawn even when bit 1 of pointFlags
        // is clear.
        if (((pointFlags & 1) != 0) || startType.length() > 0) {
            // The marker is placed at the start coordinates held by MapViewController, not at
            // startPoint.
            LatLng startLatLng = new LatLng(MapViewController.getInstance().startLat, MapViewController.getInstance().startLon);
            String picName = "select_start_3x.png";
            if (startType.length() > 0) {
                if (startType.equals("start")) {
                    picName = "select_start_3x.png";
                    // Arguments are passed as longitude then latitude. startPoint must be non-null
                    // whenever startType is "start".
                    if (GeoMath.greatCircleDistance(MapViewController.getInstance().startLon, MapViewController.getInstance().startLat, startPoint.longitude, startPoint.latitude) > 5) {
                        // The connector is 12 narrower than the route line when the line is wider
                        // than 12, else as wide as it. It goes through addPolyline, so it is
                        // tracked, removed and counted in the bounds.
                        addPolyline(new PolylineOptions().
                                width(getLineWidth() > 12 ? getLineWidth() - 12 : getLineWidth()).setDottedLine(true)
                                .color(Color.parseColor("#41bcf7"))
                                .setDottedLineType(1).add(startLatLng).add(startPoint));
                    }
                } else if (startType.equals("huan")) {
                    // A transfer start only swaps the icon and draws no connector.
                    picName = "icon_huan_2x.png";
                }
            }
            startMarker = aMap.addMarker(new MarkerOptions()
                    .position(startLatLng)
                    .icon(MapUtils.loadBitmapDescriptor(picName,32,32))
                    .title("起点")
                    .zIndex(200.0f));
        }

        // The end marker follows the same rule: bit 2 of pointFlags or a non-empty endType.
        if ((pointFlags & 2) != 0 || endType.length() > 0) {
            LatLng endLatLng = new LatLng(MapViewController.getInstance().targetLat,MapViewController.getInstance().targetLon);
            String picName = "select_end_3x.png";
            if(endType.length()>0){
                if (endType.equals("end")) {
                    picName = "select_end_3x.png";
                    // The end connector also requires MapViewController's targetType to equal
                    // "outdoor", so other target types get only the marker.
                    if (GeoMath.greatCircleDistance(MapViewController.getInstance().targetLon,MapViewController.getInstance().targetLat,endPoint.longitude,endPoint.latitude) > 5 && MapViewController.getInstance().targetType.equals("outdoor")) {
                        // With the default width of 10 the connector is also 10, because 10 is not
                        // greater than 12. With a width of 20 it is 8.
                        addPolyline(new PolylineOptions().
                                width(getLineWidth() > 12 ? getLineWidth() - 12 : getLineWidth()).setDottedLine(true)
                                .color(Color.parseColor("#41bcf7"))
                                .setDottedLineType(1).add(endPoint).add(endLatLng));

                    }
                } else if (endType.equals("huan")) {
                    picName = "icon_huan_2x.png";
                }
            }

            // The end marker sits at endPoint, the route's own end. endLatLng is used only as the
            // far end of the connector.
            endMarker = aMap.addMarker(new MarkerOptions()
                    .position(endPoint)
                    .icon(MapUtils.loadBitmapDescriptor(picName,32,32))
                    .title("终点")
                    .zIndex(201.0f));
        }
    }

    protected LatLngBounds buildLatLngBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        // startPoint and endPoint must both be non-null here.
        b.include(new LatLng(startPoint.latitude, startPoint.longitude));
        b.include(new LatLng(endPoint.latitude, endPoint.longitude));

        // Connector polylines are tracked too, so the bounds stretch to the user's start and
        // target points whenever a connector was drawn.
        for (Polyline polyline : polylines) {
            for (LatLng point : polyline.getPoints()) {
                b.include(point);
            }
        }

        return b.build();
    }



    public BoundingBox getRouteBounds() {
        LatLngBounds latLngBounds = buildLatLngBounds();
        // The BoundingBox is built from the southwest longitude and latitude, followed by the
        // northeast longitude and latitude.
        return new BoundingBox(latLngBounds.southwest.longitude, latLngBounds.southwest.latitude,
                latLngBounds.northeast.longitude, latLngBounds.northeast.latitude);
    }





    public float getLineWidth() {
        return lineWidth;
    }

}
