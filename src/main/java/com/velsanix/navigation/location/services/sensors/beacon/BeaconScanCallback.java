/*
 * Receives each Bluetooth LE scan result and passes the device, RSSI and raw scan record unchanged
 * to BeaconScanDispatcher.onDeviceFound.
 */
package com.velsanix.navigation.location.services.sensors.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * 说明: beacon扫描回调
 */
class BeaconScanCallback implements BluetoothAdapter.LeScanCallback {

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BeaconScanDispatcher.onDeviceFound(device, rssi, scanRecord);
    }
}
