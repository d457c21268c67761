/*
 * Stand-in for the AMap search SDK's RegeocodeQuery. The served AMap jars need Android-only native
 * libraries that do not load on the JVM, so the search classes com.evvavio uses are plain stand-ins.
 * A reverse-geocode request: the point, a search radius and the point's coordinate type.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
