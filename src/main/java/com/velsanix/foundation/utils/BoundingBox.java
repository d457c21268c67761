/*
 * Longitude/latitude extent that grows to cover every point or box passed to include; min holds
 * the smallest lng and lat seen, max the largest, and each include returns this so calls can be
 * chained.
 */
package com.velsanix.foundation.utils;

public class BoundingBox{
    public GeoPoint min;
    public GeoPoint max;

    public BoundingBox() {
        reset();
    }
    public BoundingBox(double minX, double minY, double maxX, double maxY) {
        min = new GeoPoint(minX, minY);
        max = new GeoPoint(maxX, maxY);
    }

    public BoundingBox include(BoundingBox other) {
        if (other == null || !other.isValid()) {
            return this;
        }
        include(other.min);
        include(other.max);
        return this;
    }
    public BoundingBox include(GeoPoint point) {
        min.lng = Math.min(min.lng, point.lng);
        min.lat = Math.min(min.lat, point.lat);
        max.lng = Math.max(max.lng, point.lng);
        max.lat = Math.max(max.lat, point.lat);
        return this;
    }
    public BoundingBox include(double lng, double lat) {
        min.lng = Math.min(min.lng, lng);
        min.lat = Math.min(min.lat, lat);
        max.lng = Math.max(max.lng, lng);
        max.lat = Math.max(max.lat, lat);
        return this;
    }

    /**
     * Sets an inverted box (min 180/90, max -180/-90) so isValid is false until something is
     * added; a first include(116, 39) then makes min and max both (116, 39).
     */
    public void reset() {
        this.min = new GeoPoint(180, 90);
        this.max = new GeoPoint(-180, -90);
    }

    public boolean isValid(){
        return max.lng >= min.lng && max.lat >= min.lat;
    }
}
