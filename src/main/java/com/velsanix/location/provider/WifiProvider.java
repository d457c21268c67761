package com.velsanix.location.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.velsanix.foundation.utils.DebugLog;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.api.LocationConfig;

import java.util.List;

/**
 * Wi-Fi scanning: scan results arrive through WifiScanReceiver, are merged by WifiScanReporter and
 * go to the listeners as 1201. A watchdog (1200 every scanInterval) restarts scanning when no
 * result came for a while. Scan mode 0 asks for the next scan on each result, mode 1 on each
 * watchdog tick.
 */
public class WifiProvider extends LocationProvider {

    static int ERROR_WIFI_DISABLED = 3;
    static int REQUEST_CODE_ENABLE_WIFI = 11;
    static String ACTION_WIFI_SETTINGS = Settings.ACTION_WIFI_SETTINGS;

    private static volatile WifiProvider instance;

    ActivityResultListener enableResultListener = new WifiEnableResultListener(this);
    WifiScanReporter reporter = new WifiScanReporter();
    List<ScanResult> lastScanResults = null;
    int scanMode = 0;
    long scanInterval = 2000;
    WifiManager wifiManager;
    private WifiScanReceiver scanReceiver = null;

    protected WifiProvider() {
    }

    public static WifiProvider getInstance() {
        if (instance == null) {
            synchronized (WifiProvider.class) {
                if (instance == null) {
                    instance = new WifiProvider();
                }
            }
        }
        return instance;
    }

    /** Must run on a thread with a looper (the main thread), which then handles the scans. */
    @Override
    public synchronized int initialize(Context context) {
        this.initialized = true;
        if (this.context == null) {
            this.context = context;
            this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            this.handler = new WifiHandler(this, this);
        }
        return 0;
    }

    boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** Starts scanning and reports success to the start callback. */
    void handleWifiEnabled() {
        if (!updating) {
            startLocationUpdates();
        }
        callback.onResult(0, "");
    }

    /** A result set equal to the last one (same access points with the same levels). */
    boolean isDuplicateScan(List<ScanResult> results) {
        if (lastScanResults == null || results == null || lastScanResults.size() != results.size()) {
            return false;
        }
        for (int i = 0; i < results.size(); i++) {
            ScanResult a = results.get(i);
            ScanResult b = lastScanResults.get(i);
            if (a.level != b.level || a.BSSID == null || !a.BSSID.equals(b.BSSID)) {
                return false;
            }
        }
        return true;
    }

    /** Asks for a scan, except while a sensor log is replayed. */
    void performScan() {
        if (updating && !MapConfigManager.getInstance().replaySensorLog) {
            wifiManager.startScan();
        }
    }

    void restartScanning() {
        lastScanResults = null;
        performScan();
    }

    @Override
    public boolean startLocating(ProviderCallback callback) {
        this.callback = callback;
        if (isWifiEnabled()) {
            handleWifiEnabled();
        } else {
            // The answer comes back through WifiEnableResultListener or WifiDialogCancelListener.
            configuration.addActivityListener(enableResultListener);
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showEnableWifiDialog();
                }
            });
        }
        return true;
    }

    final void showEnableWifiDialog() {
        Activity activity = (Activity) LocationConfig.getInstance().getContext();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("提示")
                    .setMessage("当前应用需要打开WLAN。\n\n请点击\"去设置\"打开WLAN。")
                    .setNegativeButton("取消", new WifiDialogCancelListener(this))
                    .setPositiveButton("去设置", new WifiSettingsDialogListener(this, activity))
                    .setCancelable(false).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public int startLocationUpdates() {
        if (context == null || updating) {
            return 0;
        }
        scanReceiver = new WifiScanReceiver(this);
        context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        reporter.reset();
        updating = true;
        handler.post(new WifiScanRunnable(this));
        handler.sendEmptyMessageDelayed(1200, scanInterval);
        DebugLog.log("wifi scanning started");
        return 0;
    }

    @Override
    public boolean stop() {
        if (updating) {
            updating = false;
            handler.removeMessages(1200);
            if (scanReceiver != null) {
                context.unregisterReceiver(scanReceiver);
                scanReceiver = null;
            }
        }
        return true;
    }
}
