/*
 * Receives Wi-Fi scan broadcasts while the provider is updating and has a handler. It reads the
 * latest results and drops them if isDuplicateScan says they repeat the last set. It then stores
 * them as lastScanResults and posts them to the handler as message 1201 for reporting. In scan
 * mode 0, outside sensor-log replay, it immediately requests the next scan, so scans follow each
 * other.
 */
package com.velsanix.location.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.util.Log;

import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.DebugLog;

import java.util.List;

class WifiScanReceiver extends BroadcastReceiver {
    final WifiProvider provider;

    WifiScanReceiver(WifiProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The handler check matters because results are delivered through it below.
        if (!provider.updating || provider.handler == null) {
            DebugLog.log("wifi scan has been stoped");
            return;
        }

        try {
            List<ScanResult> scanResultList = provider.wifiManager.getScanResults();

            // A duplicate set is skipped before lastScanResults changes and before the next scan
            // is requested, so in mode 0 a duplicate ends this receiver's scan chain.
            if (provider.isDuplicateScan(scanResultList)) {
                return;
            }

            provider.lastScanResults = scanResultList;
            // Reporting happens on the handler's thread rather than in the broadcast callback.
            provider.handler.obtainMessage(
                    1201,
                    scanResultList)
                    .sendToTarget();
            // next scan
            if (provider.scanMode == 0 && !MapConfigManager.getInstance().replaySensorLog) {
                provider.wifiManager.startScan();
            }

            Log.d("WifiProvider", "wifi onReceive:" + scanResultList.size());
            DebugLog.log("wifi onReceive:" + scanResultList.size());
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }
}
