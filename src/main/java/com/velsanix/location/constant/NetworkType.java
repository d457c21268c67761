package com.velsanix.location.constant;

/**
 * The radio a fingerprint set or a locating run is built on.
 */
public enum NetworkType {
    BLE,
    WIFI
}
