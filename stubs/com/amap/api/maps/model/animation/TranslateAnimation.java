/*
 * Stand-in for the AMap map SDK's TranslateAnimation. The AMap jars need Android-only native
 * renderer libraries that do not load on the JVM, so the map classes com.evvavio uses are plain
 * stand-ins. Moves a marker toward a target point.
 */
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

public class TranslateAnimation extends Animation {
    private final LatLng target;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }

    public LatLng getTarget() {
        return target;
    }
}
