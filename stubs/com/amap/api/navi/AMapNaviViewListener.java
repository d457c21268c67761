/*
 * Stand-in for the AMap navigation SDK's AMapNaviViewListener. The AMap navigation jar needs
 * Android-only native libraries that do not load on the JVM, so the navigation classes com.evvavio
 * uses are plain stand-ins. Events of the navigation view; the stand-in view sends the loaded and
 * lock-mode events.
 */
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviSetting();

    void onNaviCancel();

    boolean onNaviBackClick();

    void onNaviMapMode(int mode);

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();

    void onLockMap(boolean isLock);

    void onNaviViewLoaded();

    void onMapTypeChanged(int type);

    void onNaviViewShowMode(int mode);
}
