/*
 * Stand-in for the AMap search SDK's PoiItem. The served AMap jars need Android-only native libraries
 * that do not load on the JVM, so the search classes com.evvavio uses are plain stand-ins. One place
 * of a POI search result (the stand-in search answers with the map stand-in server's places).
 */
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String adName;

    public PoiItem(LatLonPoint latLonPoint, String title, String snippet, String adName) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.adName = adName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getAdName() {
        return adName;
    }
}
