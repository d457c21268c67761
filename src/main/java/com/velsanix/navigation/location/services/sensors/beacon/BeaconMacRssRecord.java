package com.velsanix.navigation.location.services.sensors.beacon;

/**
 * One beacon reading: its id, RSSI and time.
 */
public class BeaconMacRssRecord {
    public String mac;
    public int rssi;
    public long timestamp;

    public BeaconMacRssRecord(String mac, int rssi) {
        this.mac = mac;
        this.rssi = rssi;
        this.timestamp = System.currentTimeMillis();
    }
}
