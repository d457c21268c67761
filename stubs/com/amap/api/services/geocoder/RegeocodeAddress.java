/*
 * Stand-in for the AMap search SDK's RegeocodeAddress. The served AMap jars need Android-only native
 * libraries that do not load on the JVM, so the search classes com.evvavio uses are plain stand-ins.
 * The address found for a point.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
