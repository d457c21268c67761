/*
 * Stand-in for the AMap navigation SDK's AMapCalcRouteResult. The AMap navigation jar needs
 * Android-only native libraries that do not load on the JVM, so the navigation classes com.evvavio
 * uses are plain stand-ins. The outcome of a route calculation: error code 0 is success, with the
 * ids of the routes calculated.
 */
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;
    private final String errorDetail;
    private final int[] routeIds;

    public AMapCalcRouteResult(int errorCode, String errorDetail, int[] routeIds) {
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
        this.routeIds = routeIds;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public int[] getRouteid() {
        return routeIds;
    }
}
