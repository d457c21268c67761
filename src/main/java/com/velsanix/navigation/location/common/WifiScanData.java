package com.velsanix.navigation.location.common;

/**
 * A replayed Wi-Fi scan (log type 0) in its raw text form "BSSID><SSID><level><freq><caps;;...".
 */
public class WifiScanData extends SensorScanData {
    public String rawData;
}
