package com.velsanix.navigation.location.services.sensors.beacon;

import android.bluetooth.BluetoothDevice;

/**
 * Hands every BLE advertisement from the scan callback to the beacon scanner's thread.
 */
class BeaconScanDispatcher {

    static void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BeaconScanner.getInstance().post(device, rssi, scanRecord);
    }
}
