package com.velsanix.location.api;

/**
 * One beacon heard by the scanner, as handed to LocationCallback.onBeaconDataUpdated.
 */
public class BeaconScanData {
    private final String mac;
    private final int rssi;

    public BeaconScanData(String mac, int rssi) {
        this.mac = mac;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }
}
