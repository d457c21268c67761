/*
 * Scans for BLE devices with the platform's legacy LE scan through one shared instance. initialize
 * must come first, because it takes the Bluetooth adapter and creates the scan callback and the
 * watchdog. startLocating starts updates at once when Bluetooth is on; otherwise it asks the user
 * through a dialog and waits for the activity result. startLocationUpdates registers the state
 * receiver, starts the scan and arms the watchdog, and stop undoes these steps. leScanRecords and
 * lastBatchTime are reset on every start and restart.
 */
package com.velsanix.location.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.provider.Settings;

import com.velsanix.foundation.utils.DebugLog;
import com.velsanix.location.api.LocationConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * BLE scanning: BleScanCallback gathers the RSSI of each device and sends averaged batches as
 * 1202; BleWatchdogHandler reports 506 when scans stop; BluetoothStateReceiver restarts the scan
 * when Bluetooth comes back and reports 504 when it goes off.
 */
public class BleProvider extends LocationProvider {

    static int ERROR_BT_DISABLED = 4;
    static int REQUEST_CODE_ENABLE_BT = 12;
    static String ACTION_BT_SETTINGS = Settings.ACTION_BLUETOOTH_SETTINGS;

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile BleProvider instance;

    ActivityResultListener enableResultListener = new BluetoothEnableResultListener(this);
    long lastLeScanTime = 0;
    long lastBatchTime = 0;
    HashMap<String, ArrayList> leScanRecords = new HashMap<>();
    int previousBtState = BluetoothAdapter.ERROR;

    private BluetoothAdapter adapter;
    private BleScanCallback scanCallback;
    private BleWatchdogHandler watchdog;
    private BluetoothStateReceiver stateReceiver;

    protected BleProvider() {
    }

    public static BleProvider getInstance() {
        if (instance == null) {
            synchronized (BleProvider.class) {
                if (instance == null) {
                    instance = new BleProvider();
                }
            }
        }
        return instance;
    }

    /** Must run on a thread with a looper (the main thread), which then runs the watchdog. */
    @Override
    public synchronized int initialize(Context context) {
        // Only the first call builds the adapter, callback and watchdog; later calls keep the
        // first context and only mark the provider initialized.
        this.initialized = true;
        if (this.context == null) {
            this.context = context;
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            // adapter is null when the system has no Bluetooth service; isBluetoothEnabled is then
            // false and the scan calls do nothing.
            this.adapter = manager == null ? null : manager.getAdapter();
            this.scanCallback = new BleScanCallback(this, this);
            this.watchdog = new BleWatchdogHandler(this, this);
        }
        return 0;
    }

    /** The device MAC, upper case; "" when the device is unknown. */
    String getDeviceKey(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The rssi and the scan record play no part in the key, so all readings of one device
        // group under its address.
        if (device == null || device.getAddress() == null) {
            return "";
        }
        return device.getAddress().toUpperCase();
    }

    boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    void handleBluetoothEnabled() {
        if (!updating) {
            startLocationUpdates();
        }
        // Reports success to the start callback even when updates were already running.
        callback.onResult(0, "");
    }

    @SuppressWarnings("deprecation")
    void startLeScan() {
        if (isBluetoothEnabled()) {
            adapter.startLeScan(scanCallback);
        }
    }

    @SuppressWarnings("deprecation")
    void restartLeScan() {
        if (adapter != null) {
            adapter.stopLeScan(scanCallback);
        }
        // The next batch starts empty, with its time window counted from now, so readings from
        // before the restart are dropped.
        leScanRecords.clear();
        lastBatchTime = System.currentTimeMillis();
        watchdog.post(new BluetoothScanRunnable(this));
    }

    @Override
    public boolean startLocating(ProviderCallback callback) {
        this.callback = callback;
        if (isBluetoothEnabled()) {
            handleBluetoothEnabled();
        } else {
            // The enable answer comes back as an activity result through enableResultListener; the
            // context must be an Activity for runOnUiThread.
            configuration.addActivityListener(enableResultListener);
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showEnableBluetoothDialog();
                }
            });
        }
        return true;
    }

    final void showEnableBluetoothDialog() {
        Activity activity = (Activity) LocationConfig.getInstance().getContext();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("提示")
                    .setMessage("当前应用需要打开蓝牙。\n\n请点击\"去设置\"打开蓝牙。")
                    .setNegativeButton("取消", new BluetoothDialogCancelListener(this))
                    .setPositiveButton("去设置", new BluetoothSettingsDialogListener(this, activity))
                    .setCancelable(false).create();
            // With setCancelable(false) as well, the dialog closes only through its two buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public int startLocationUpdates() {
        if (context == null || updating) {
            return 0;
        }
        // A new receiver is made on each start, and stop unregisters it and clears the field, so
        // start and stop must alternate.
        stateReceiver = new BluetoothStateReceiver(this);
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        updating = true;
        leScanRecords.clear();
        lastBatchTime = System.currentTimeMillis();
        startLeScan();
        // The first watchdog tick comes 3 s after the start; stop removes any pending 1200.
        watchdog.sendEmptyMessageDelayed(1200, 3000);
        DebugLog.log("ble scanning started");
        return 0;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean stop() {
        // Does nothing when not updating, so a second stop has no effect.
        if (updating) {
            updating = false;
            watchdog.removeMessages(1200);
            if (adapter != null) {
                adapter.stopLeScan(scanCallback);
            }
            if (stateReceiver != null) {
                context.unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
        }
        return true;
    }
}
