/*
 * Moves BLE scan results off the Bluetooth callback onto a dedicated HandlerThread.
 * BeaconScanDispatcher.onDeviceFound calls post, which packs each advertisement into a Bundle and
 * queues it for BeaconMessageHandler on that thread. getInstance builds the scanner and starts its
 * thread once per process. stop ends only the scan and leaves the thread running.
 */
package com.velsanix.navigation.location.services.sensors.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Scans for beacons: every advertisement heard goes as message 0 to BeaconMessageHandler on the
 * scanner's own thread, which parses it and collects the reading.
 */
public class BeaconScanner {
    private static BeaconScanner instance;

    private final HandlerThread thread;
    private final BeaconMessageHandler handler;
    private final BeaconScanCallback callback = new BeaconScanCallback();
    private BluetoothAdapter adapter = null;

    private BeaconScanner() {
        thread = new HandlerThread("BeaconScanner");
        thread.start();
        // thread.start must come first; before it, getLooper has no looper to bind the handler to.
        handler = new BeaconMessageHandler(this, thread.getLooper());
    }

    public static synchronized BeaconScanner getInstance() {
        if (instance == null) {
            instance = new BeaconScanner();
        }
        return instance;
    }

    /** false when the device has no Bluetooth or it is off. */
    @SuppressWarnings("deprecation")
    public boolean start(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is kept so stop uses the same one; stop before any start finds null and does
        // nothing.
        adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        // startLeScan's own result is returned, so false also covers a scan the system refuses.
        return adapter.startLeScan(callback);
    }

    @SuppressWarnings("deprecation")
    public void stop() {
        if (adapter != null) {
            adapter.stopLeScan(callback);
        }
    }

    void post(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Bundle bundle = new Bundle();
        // A null device gives empty name and address.
        bundle.putString("beacon_name", device == null ? "" : device.getName());
        bundle.putString("beacon_mac", device == null ? "" : device.getAddress());
        // The type is always LE here, whatever the device reports.
        bundle.putInt("type", BluetoothDevice.DEVICE_TYPE_LE);
        bundle.putInt("rssi", rssi);
        bundle.putByteArray("beacon_req", scanRecord);
        Message msg = handler.obtainMessage(0);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
