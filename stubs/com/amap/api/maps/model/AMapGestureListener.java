/*
 * Stand-in for the AMap map SDK's AMapGestureListener. The AMap jars need Android-only native
 * renderer libraries that do not load on the JVM, so the map classes com.evvavio uses are plain
 * stand-ins. Touch gestures on the map view, in view pixels.
 */
package com.amap.api.maps.model;

public interface AMapGestureListener {
    void onDoubleTap(float x, float y);

    void onSingleTap(float x, float y);

    void onFling(float velocityX, float velocityY);

    void onScroll(float distanceX, float distanceY);

    void onLongPress(float x, float y);

    void onDown(float x, float y);

    void onUp(float x, float y);

    void onMapStable();
}
