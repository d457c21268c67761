/*
 * Stand-in for the AMap navigation SDK's AMapNaviViewOptions. The AMap navigation jar needs
 * Android-only native libraries that do not load on the JVM, so the navigation classes com.evvavio
 * uses are plain stand-ins. The look of the navigation view; the stand-in view keeps it.
 */
package com.amap.api.navi;

import android.graphics.Bitmap;

public class AMapNaviViewOptions {
    private boolean trafficLine = true;
    private boolean layoutVisible = true;
    private boolean autoLockCar = true;
    private boolean routeListButtonShow = true;
    private Bitmap startPointBitmap;
    private Bitmap endPointBitmap;

    public void setTrafficLine(boolean shown) {
        this.trafficLine = shown;
    }

    public void setLayoutVisible(boolean visible) {
        this.layoutVisible = visible;
    }

    public void setAutoLockCar(boolean autoLock) {
        this.autoLockCar = autoLock;
    }

    public void setRouteListButtonShow(boolean shown) {
        this.routeListButtonShow = shown;
    }

    public void setStartPointBitmap(Bitmap bitmap) {
        this.startPointBitmap = bitmap;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        this.endPointBitmap = bitmap;
    }
}
