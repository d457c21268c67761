/*
 * Area made of rings: the first is the outer boundary and any further rings are holes.
 */
package com.velsanix.foundation.utils;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
    public List<Ring> rings = new ArrayList<Ring>();

    public boolean contains(GeoPoint point) {
        if (rings.size() == 0) {
            return false;
        }
        // A point is inside only when the outer ring contains it and no hole does; with no rings
        // the answer is false.
        Ring outer = rings.get(0);

        List<Ring> inners = null;
        for (int r = 1; r < rings.size(); r++) {
            if(inners == null) {
                inners = new ArrayList<Ring>();
            }
            inners.add(rings.get(r));
        }

        // outer ring first
        if (!outer.contains(point)) {
            return false;
        }

        if (inners == null) {
            return true;
        }

        for (int r = 0; r < inners.size(); r++) {
            if (inners.get(r).contains(point)) {
                return false;
            }
        }
        return true;
    }
}
