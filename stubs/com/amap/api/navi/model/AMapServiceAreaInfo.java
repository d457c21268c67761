/*
 * Stand-in for the AMap navigation SDK's AMapServiceAreaInfo. The AMap navigation jar needs Android-only native
 * libraries that do not load on the JVM, so the navigation classes com.evvavio uses are plain
 * stand-ins. Only a parameter type of AMapNaviListener callbacks; the stand-in engine never sends one.
 */
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
}
