/*
 * Runs on the provider's handler and processes two message kinds. Message 1201 carries the scan
 * result list posted by WifiScanReceiver and passes it to the WifiScanReporter with the listeners.
 * Message 1200 is a periodic tick that reposts itself every scanInterval. The tick counts idle
 * intervals, and in scan mode 1 it also requests the next scan. A weak reference means messages
 * delivered after the provider is collected are dropped.
 */
package com.velsanix.location.provider;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;

import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.util.HandlerUtils;
import com.velsanix.foundation.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class WifiHandler extends Handler {
    final WifiProvider provider;
    private final WeakReference<WifiProvider> providerRef;

    public WifiHandler(WifiProvider provider, WifiProvider outer) {
        this.provider = provider;
        this.providerRef = new WeakReference<WifiProvider>(outer);
    }

    @Override
    public void handleMessage(Message msg) {
        WifiProvider outer = providerRef.get();
        if (outer != null) {
            WifiScanReporter reporter = outer.reporter;
            try {
                if (msg.what == 1201) {
                    // During sensor-log replay, live scan results are not reported.
                    if (MapConfigManager.getInstance().replaySensorLog) {
                        return;
                    }
                    ArrayList<ScanResult> scanResultList = (ArrayList<ScanResult>) msg.obj;
                    reporter.reportWifi(System.currentTimeMillis(), scanResultList, outer.listeners);
                } else if (msg.what == 1200) {
                    // no scan results received for several intervals
                    if (reporter.idleCount++ > 3) {
                        outer.restartScanning();
                        HandlerUtils.sendEmptyMessage(outer.listeners, 503);
                        DebugLog.log("WIFI not recieved in 3*2 s");
                        reporter.idleCount = 0;
                    }
                    // A null handler stops the tick chain from continuing.
                    if (outer.handler != null) {
                        outer.handler.sendEmptyMessageDelayed(
                                1200, outer.scanInterval);
                    }

                    // In mode 1, scans are driven by this timer; in mode 0, WifiScanReceiver
                    // requests the next scan as each result arrives.
                    if (outer.scanMode == 1) {
                        outer.wifiManager.startScan();
                    }
                }
            } catch (Throwable e) {
                DebugLog.logException(e);
            }
        }
    }
}
