/*
 * Stand-in for the AMap navigation SDK's AMapNaviPath. The AMap navigation jar needs Android-only
 * native libraries that do not load on the JVM, so the navigation classes com.evvavio uses are plain
 * stand-ins. A calculated route's totals: length in metres, time in seconds, its label, and the
 * points the route runs through.
 */
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final int allLength;
    private final int allTime;
    private final String labels;
    private final List<NaviLatLng> coordList;

    public AMapNaviPath(int allLength, int allTime, String labels, List<NaviLatLng> coordList) {
        this.allLength = allLength;
        this.allTime = allTime;
        this.labels = labels;
        this.coordList = coordList;
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }

    public String getLabels() {
        return labels;
    }
}
