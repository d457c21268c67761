/*
 * Closed sequence of points with an even-odd crossing test for containment.
 */
package com.velsanix.foundation.utils;

import java.util.ArrayList;
import java.util.List;

public class Ring {
    public List<GeoPoint> points = new ArrayList<GeoPoint>();

    public boolean contains(GeoPoint p) {
        List<GeoPoint> pgn = this.points;
        int length = pgn.size();
        boolean c = false;
        // Each pass takes edge i to i+1, wrapping to point 0 after the last, and flips c when the
        // edge crosses the point's latitude east of it. For square (0,0),(1,0),(1,1),(0,1) and
        // point (0.5,0.5), only edge (1,0)-(1,1) flips c, so it returns true.
        for (int i = 0 ; i < length; ) {
            GeoPoint point1 = pgn.get((i + length) % length);
            GeoPoint point2 = pgn.get((++i + length) % length);
            if (p.lat < point2.lat) {
                if (p.lat >= point1.lat && ((p.lat - point1.lat) * (point2.lng - point1.lng) > (p.lng - point1.lng) * (point2.lat - point1.lat))) {
                    c = !c;
                }
            } else {
                if (p.lat < point1.lat && (p.lat - point1.lat) * (point2.lng - point1.lng) < (p.lng - point1.lng) * (point2.lat - point1.lat)) {
                    c = !c;
                }
            }
        }
        return c;
    }
}
