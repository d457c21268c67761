/*
 * Stand-in for the AMap search SDK's GeocodeResult. The served AMap jars need Android-only native
 * libraries that do not load on the JVM, so the search classes com.evvavio uses are plain stand-ins.
 * Only a parameter type of the listener; com.evvavio runs no forward geocoding.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
