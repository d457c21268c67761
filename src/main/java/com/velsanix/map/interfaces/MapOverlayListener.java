package com.velsanix.map.interfaces;

import com.velsanix.foundation.utils.GeoPoint3;

/**
 * Owner of a route overlay's guided steps: a step reports each position it reaches and asks for
 * the next step when it has reached its end.
 */
public interface MapOverlayListener {
    void advanceSegment();

    void onLocationChanged(GeoPoint3 location);
}
