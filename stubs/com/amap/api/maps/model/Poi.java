/*
 * Stand-in for the AMap map SDK's Poi (a tapped base-map POI). The AMap jars need Android-only
 * native renderer libraries that do not load on the JVM, so the map classes com.evvavio uses are
 * plain stand-ins. The stand-in map has no base-map POIs, so none is ever reported.
 */
package com.amap.api.maps.model;

public class Poi {
}
