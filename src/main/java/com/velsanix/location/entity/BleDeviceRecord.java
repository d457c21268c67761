package com.velsanix.location.entity;

import android.net.wifi.ScanResult;

/**
 * One scanned transmitter: its upper-case MAC key and RSSI. address keeps the MAC as scanned; a
 * Wi-Fi access point writes it with '_' between the bytes ("AA_BB_..."), which tells it from a
 * BLE device.
 */
public class BleDeviceRecord {
    public String mac;
    public int rssi;
    public String address;

    public BleDeviceRecord(String mac, int rssi) {
        this.mac = mac.toUpperCase();
        this.rssi = rssi;
        this.address = mac;
    }

    public BleDeviceRecord(ScanResult scanResult) {
        this.mac = scanResult.BSSID.toUpperCase();
        this.rssi = scanResult.level;
        this.address = scanResult.BSSID.replace(':', '_');
    }
}
