/*
 * Singleton location provider backed by the platform LocationManager's GPS provider. startLocating
 * stores the caller's callback, then either starts updates and reports code 0 at once, or, when
 * GPS is off, registers settingsResultListener with configuration and shows a dialog on the UI
 * thread whose buttons lead to CancelClickListener or to the system location settings, whose
 * result GpsSettingsResultListener handles. Handlers added through addListener receive status
 * codes and the fixes pushed by setLocation; removing the last handler stops updates. initialize
 * must run first, because every LocationManager lookup goes through the stored context.
 */
package com.velsanix.location.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;

import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.api.LocationConfig;
import com.velsanix.location.entity.GpsEvent;
import com.velsanix.location.util.HandlerUtils;
import com.velsanix.foundation.utils.DebugLog;

public class GpsProvider extends LocationProvider {

    /**
     * Request code passed to startActivityForResult by SettingsClickListener and matched in
     * GpsSettingsResultListener, so both must agree.
     */
    static int REQUEST_CODE_GPS = 10;
    /**
     * Failure code sent to callbacks and returned by startLocationUpdates when neither location
     * permission is granted; 0 means success.
     */
    static int RESULT_FAILED = 2;
    private GpsLocationListener locationListener = null;
    /**
     * One mutable fix reused for every update: setLocation overwrites it in place and sends this
     * same object to all handlers.
     */
    public GpsEvent lastLocation = new GpsEvent();
    /**
     * Held in a field so the same instance can be added to and later removed from configuration's
     * activity listeners.
     */
    ActivityResultListener settingsResultListener = new GpsSettingsResultListener(this);

    protected GpsProvider() {
    }

    /**
     * Double-checked locking on the volatile static instance creates at most one provider; the
     * cast relies on instance only ever being set to a GpsProvider here.
     */
    public static GpsProvider getInstance() {
        if (instance == null) {
            synchronized (GpsProvider.class) {
                if (instance == null) {
                    instance = new GpsProvider();
                }
            }
        }
        return (GpsProvider) instance;
    }

    /**
     * Starts updates only if none are running, then reports code 0; callback must already be set,
     * as startLocating and the settings-result path ensure.
     */
    void activateGps() {
        if (!updating) {
            startLocationUpdates();
        }
        callback.onResult(0, "");
    }

    final void showEnableGpsDialog() {
        // The configured context is cast to Activity, so it must be one; a null or finishing
        // activity gets no dialog and no callback result.
        Activity activity = (Activity) LocationConfig.getInstance().getContext();
        if (activity != null && !activity.isFinishing()) {
            // Not cancelable and not closed by outside taps, so the flow continues only through
            // one of the two buttons.
            AlertDialog dialog = (new android.app.AlertDialog.Builder(activity)).setTitle(GpsProvider.DIALOG_TITLE).setMessage(GpsProvider.DIALOG_MESSAGE).setNegativeButton(NEGATIVE_BUTTON_TEXT, new CancelClickListener(this)).setPositiveButton(POSITIVE_BUTTON_TEXT, new SettingsClickListener(this, activity)).setCancelable(false).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Only the first non-null context is kept; later calls log and leave context and listener
     * unchanged until destroy clears context. initialized is set on every non-null call, so
     * isInitCalled reports true even then.
     */
    public synchronized int initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("GPSProvider mConfiguration can not be initialized with null");
        }
        this.initialized = true;
        if (this.context == null) {
            this.context = context;
            if (this.locationListener == null) {
                this.locationListener = new GpsLocationListener(this, this);
            }
            this.updating = false;
        } else {
            DebugLog.log("Try to initialize GPSProvider which had already been initialized before. To re-init GPSProvider with new mConfiguration call GPSProvider.destroy() at first.");
        }
        return 0;
    }

    public void addListener(Handler handler) {
        if (handler != null) {
            synchronized (this) {
                synchronized (this.listeners) {
                    if (!this.listeners.contains(handler)) {
                        DebugLog.log("Add a Handler" + handler);
                        this.listeners.add(handler);
                    } else {
                        DebugLog.log("Handler already exist");
                    }

                    // The first handler starts updates; a non-zero status, such as missing
                    // permission, is sent as an empty message to every handler.
                    if (this.listeners.size() > 0 && !this.updating) {
                        int status = this.startLocationUpdates();
                        if (status != 0) {
                            HandlerUtils.sendEmptyMessage(this.listeners, status);
                        }
                    }

                }
            }
        }
    }

    /**
     * Copies the fields into lastLocation rather than keeping the argument, so callers may reuse
     * their event object after this returns.
     */
    public void setLocation(GpsEvent location) {
        this.lastLocation.set(location.time, location.latitude,
                location.longitude, location.altitude, location.accuracy);
        this.lastLocation.speed = location.speed;

        HandlerUtils.sendMessage(this.listeners, 1150, this.lastLocation);
    }

    @Override
    public boolean startLocating(ProviderCallback callback) {
        this.callback = callback;
        if (isGpsEnabled()) {
            activateGps();
        } else {
            // The settings listener is registered before the dialog appears so the return from
            // settings is caught; context must be an Activity for runOnUiThread.
            this.configuration.addActivityListener(this.settingsResultListener);
            ((Activity) this.context).runOnUiThread(new ShowDialogTask(this));
        }

        return true;
    }

    //start GPS updates
    public int startLocationUpdates() {
        // During sensor-log replay no real GPS is requested: success is returned and updating
        // stays false.
        if (MapConfigManager.getInstance().replaySensorLog) {
            return 0;
        }
        LocationManager lc = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        int started = 0;

        this.context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        this.context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);

        // Fails only when both permissions are denied (0 is PERMISSION_GRANTED); either one alone
        // is enough to request GPS updates.
        if (this.context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != 0
                && this.context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
            return RESULT_FAILED;
        } else {
            // Asks for fixes at most every 2000 ms and only after at least 2 m of movement,
            // delivered to locationListener.
            lc.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L, 2.0F, this.locationListener);
            this.updating = true;
            started = 0;
            return started;
        }
    }

    public void removeListener(Handler handler) {
        synchronized (this) {
            synchronized (this.listeners) {
                this.listeners.remove(handler);
                // Removing the last handler stops updates; so does removing anything from an
                // already empty list.
                if (this.listeners.isEmpty()) {
                    this.stop();
                }
            }
        }
    }

    public boolean stop() {
        // The guard skips removeUpdates when nothing was requested; clearing updating lets a later
        // addListener restart updates.
        if (this.updating) {
            ((LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this.locationListener);
            this.updating = false;
        }
        return true;
    }

    protected boolean isGpsEnabled() {
        return ((LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    static String DIALOG_TITLE;
    static String POSITIVE_BUTTON_TEXT;
    static String NEGATIVE_BUTTON_TEXT;
    private static volatile GpsProvider instance;
    private static String DIALOG_MESSAGE;
    static String SETTINGS_ACTION;

    static {
        // Dialog texts, plus the system location-settings intent action that SettingsClickListener
        // launches.
        DIALOG_TITLE = "提示";
        POSITIVE_BUTTON_TEXT = "去设置";
        NEGATIVE_BUTTON_TEXT = "取消";
        DIALOG_MESSAGE = "当前应用需要打开定位功能。\n\n请点击\"去设置\"-\"定位服务\"-打开定位功能。";
        SETTINGS_ACTION = "android.settings.LOCATION_SOURCE_SETTINGS";

    }
}
