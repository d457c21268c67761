/*
 * Collects BLE advertisement RSSI readings per device key and flushes them in batches of about
 * three seconds. Each scan callback first checks that the provider is still alive and updating,
 * then stamps lastLeScanTime, which BleWatchdogHandler reads. Readings build up in the provider's
 * leScanRecords map. Once 3000 ms have passed since lastBatchTime, each key's readings are reduced
 * to one BleDeviceRecord and sent to the provider's listeners as message 1202. The map is then
 * cleared and a new batch starts.
 */
package com.velsanix.location.provider;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.velsanix.location.entity.BleDeviceRecord;
import com.velsanix.location.entity.MacInfoList;
import com.velsanix.location.util.HandlerUtils;
import com.velsanix.foundation.utils.DebugLog;
import com.velsanix.location.util.RssiAverager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

class BleScanCallback implements BluetoothAdapter.LeScanCallback {
    final BleProvider provider;

    /**
     * Only this weak reference is read in onLeScan, so scans arriving after the provider has been
     * collected are ignored.
     */
    private final WeakReference<BleProvider> providerRef;

    public BleScanCallback(BleProvider provider, BleProvider outer) {
        this.provider = provider;
        this.providerRef = new WeakReference<BleProvider>(outer);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BleProvider outer = providerRef.get();
        if (outer != null) {
            // Scans that arrive while the provider is not updating are dropped before
            // lastLeScanTime is stamped.
            if (!outer.updating) {
                return;
            }

            // The watchdog treats this timestamp as the proof of life, so it is set even for
            // readings rejected just below.
            outer.lastLeScanTime = System.currentTimeMillis();

            String key = outer.getDeviceKey(device, rssi, scanRecord);
            // Keys of zero or one character are rejected, and only negative rssi values are kept.
            if (key.length() <= 1 || rssi >= 0) {
                DebugLog.log("Invalid mac id or rssi");
                return;
            }

            // Each device key gets its own list, created on first sight, so one batch can hold
            // many readings per device.
            if (!outer.leScanRecords.containsKey(key)) {
                outer.leScanRecords.put(key, new ArrayList<Integer>());
            }
            outer.leScanRecords.get(key).add(rssi);

            // elapse to get ble info
            long currentTimeMillis = System.currentTimeMillis();
            long deltaTime = currentTimeMillis - outer.lastBatchTime;
            final int intervalInMillis = 3000;
            // For example, with lastBatchTime 10000 and a scan at 13500, deltaTime is 3500, which
            // is at least 3000, so the batch is flushed.
            if (deltaTime >= intervalInMillis) {
                ArrayList<BleDeviceRecord> deviceRecordList = new ArrayList<BleDeviceRecord>();
                Iterator<Map.Entry<String, ArrayList>> iterator =
                        outer.leScanRecords.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, ArrayList> entry = iterator.next();
                    String deviceKey = entry.getKey();
                    // Each device's readings are averaged into a single record for this batch.
                    deviceRecordList.add(new BleDeviceRecord(deviceKey, RssiAverager.average(entry.getValue())));
                }
                MacInfoList macInfoList = new MacInfoList(System.currentTimeMillis(),
                        1, deviceRecordList);
                HandlerUtils.sendMessage(outer.listeners,
                        1202, macInfoList);
                // Clearing and restamping together start the next batch from empty at this
                // callback's time.
                outer.leScanRecords.clear();
                outer.lastBatchTime = currentTimeMillis;
            }
        }
    }
}
