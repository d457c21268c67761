package com.velsanix.foundation.utils;

import java.util.Random;

/**
 * Distances on the earth and rounding of coordinates.
 */
public class GeoMath {

    private static final double EARTH_RADIUS_M = 6378137.0;
    private static final Random RANDOM = new Random();

    /** Great-circle (haversine) distance in metres between two points given as (lon, lat). */
    public static double greatCircleDistance(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** Cuts the value to 1/factor steps toward zero: factor 1000000 keeps six decimals. */
    public static double truncateDecimals(double value, int factor) {
        return ((long) (value * factor)) / (double) factor;
    }

    /** A random whole number in [0, bound), taken modulo modulus: (1000, 255) gives a colour channel. */
    public static int randomModulo(int bound, int modulus) {
        return RANDOM.nextInt(bound) % modulus;
    }
}
