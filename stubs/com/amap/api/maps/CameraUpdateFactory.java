/*
 * Stand-in for the AMap map SDK's CameraUpdateFactory. The AMap jars need Android-only native
 * renderer libraries that do not load on the JVM, so the map classes com.evvavio uses are plain
 * stand-ins. Each method describes one camera change; zoom levels stay within the map's range.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public CameraUpdateFactory() {
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, Projection.clampZoom(zoom), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, Projection.clampZoom(c.zoom + 1), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, Projection.clampZoom(c.zoom - 1), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate changeTilt(final float tilt) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, c.zoom, Math.max(0f, Math.min(tilt, Projection.MAX_TILT)), c.bearing);
            }
        };
    }

    public static CameraUpdate changeBearing(final float bearing) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                float b = bearing % 360f;
                return new CameraPosition(c.target, c.zoom, c.tilt, b < 0 ? b + 360f : b);
            }
        };
    }

    /**
     * Fits the bounds into the view less the paddings (pixels); fails when nothing of the view is
     * left, e.g. before the view has a size.
     */
    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int paddingLeft, final int paddingRight,
                                                   final int paddingTop, final int paddingBottom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return Projection.fit(bounds.southwest, bounds.northeast, paddingLeft, paddingRight, paddingTop, paddingBottom,
                        width, height, c);
            }
        };
    }
}
