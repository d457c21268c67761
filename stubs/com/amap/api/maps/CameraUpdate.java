/*
 * Stand-in for the AMap map SDK's CameraUpdate. The AMap jars need Android-only native renderer
 * libraries that do not load on the JVM, so the map classes com.evvavio uses are plain stand-ins.
 * One camera change made by CameraUpdateFactory; the map applies it to its current camera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera after this change, for a map view of the given size in pixels.
     */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
