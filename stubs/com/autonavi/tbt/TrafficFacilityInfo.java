/*
 * Stand-in for the older AMap navigation SDK's com.autonavi.tbt.TrafficFacilityInfo. The AMap
 * navigation jar needs Android-only native libraries that do not load on the JVM, so the navigation
 * classes com.evvavio uses are plain stand-ins. Only a parameter type of a deprecated
 * AMapNaviListener callback; the stand-in engine never sends one.
 */
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
