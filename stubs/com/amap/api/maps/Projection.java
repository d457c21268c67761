/*
 * Stand-in for the AMap map SDK's Projection. The AMap jars need Android-only native renderer
 * libraries that do not load on the JVM, so the map classes com.evvavio uses are plain stand-ins.
 * Converts between map points and view pixels by Web-Mercator math for one camera state: the camera
 * target is the view centre, the world is 256 * 2^zoom pixels wide, and the view turns with the
 * bearing. Tilt is not drawn, so it does not change the result.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;
    static final float MAX_TILT = 60f;
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        double dx = worldX(point.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom);
        double dy = worldY(point.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom);
        double b = Math.toRadians(camera.bearing);
        double sx = dx * Math.cos(b) + dy * Math.sin(b);
        double sy = -dx * Math.sin(b) + dy * Math.cos(b);
        return new Point((int) Math.round(width / 2.0 + sx), (int) Math.round(height / 2.0 + sy));
    }

    public LatLng fromScreenLocation(Point point) {
        double sx = point.x - width / 2.0;
        double sy = point.y - height / 2.0;
        double b = Math.toRadians(camera.bearing);
        double dx = sx * Math.cos(b) - sy * Math.sin(b);
        double dy = sx * Math.sin(b) + sy * Math.cos(b);
        return new LatLng(latitude(worldY(camera.target.latitude, camera.zoom) + dy, camera.zoom),
                longitude(worldX(camera.target.longitude, camera.zoom) + dx, camera.zoom));
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180.0) / 360.0 * worldSize(zoom);
    }

    static double worldY(double latitude, double zoom) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * worldSize(zoom);
    }

    static double longitude(double x, double zoom) {
        return x / worldSize(zoom) * 360.0 - 180.0;
    }

    static double latitude(double y, double zoom) {
        double n = Math.PI * (1.0 - 2.0 * y / worldSize(zoom));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    private static double worldSize(double zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    /**
     * The camera that shows the box spanned by the two corners inside the view less the paddings,
     * keeping tilt and bearing. Fails when the paddings leave no room.
     */
    static CameraPosition fit(LatLng a, LatLng b, int left, int right, int top, int bottom,
                              int width, int height, CameraPosition current) {
        int w = width - left - right;
        int h = height - top - bottom;
        if (w <= 0 || h <= 0) {
            throw new IllegalStateException("map view has no room for the bounds (size " + width + "x" + height + ")");
        }
        double west = Math.min(a.longitude, b.longitude);
        double east = Math.max(a.longitude, b.longitude);
        double south = Math.min(a.latitude, b.latitude);
        double north = Math.max(a.latitude, b.latitude);
        double spanX = worldX(east, 0) - worldX(west, 0);
        double spanY = worldY(south, 0) - worldY(north, 0);
        double zx = spanX > 0 ? Math.log(w / spanX) / Math.log(2) : MAX_ZOOM;
        double zy = spanY > 0 ? Math.log(h / spanY) / Math.log(2) : MAX_ZOOM;
        float zoom = clampZoom((float) Math.min(zx, zy));
        // the box centre sits in the middle of the padded area, so the view centre is offset from it
        double cx = (worldX(west, zoom) + worldX(east, zoom)) / 2.0 - (left - right) / 2.0;
        double cy = (worldY(south, zoom) + worldY(north, zoom)) / 2.0 - (top - bottom) / 2.0;
        return new CameraPosition(new LatLng(latitude(cy, zoom), longitude(cx, zoom)), zoom, current.tilt, current.bearing);
    }
}
