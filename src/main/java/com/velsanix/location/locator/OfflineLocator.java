/*
 * Offline positioning on the native LocationEvaluator, kept as one lazily created instance. init
 * stores the context and providers, creates the message handler and an IndoorFilter that reports
 * back here through onLocation, and writes the evaluator options. After start, step events reach
 * onStepAngle through the handler; it feeds them to the evaluator and calls onPositionUpdate.
 * onPositionUpdate pulls the latest result, dispatches valid fixes to the filter at most once per
 * output interval and polls the error code. onLocation forwards filtered states to the outer
 * handlers and restarts the simulation when the building id changes.
 */
package com.velsanix.location.locator;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.autonavi.indoor.location.ILocator;
import com.velsanix.foundation.geo.GeoFence;
import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.DownloadUtils;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.api.LocationConfig;
import com.velsanix.location.api.LocationState;
import com.velsanix.location.constant.Configuration;
import com.velsanix.location.engine.FilterListener;
import com.velsanix.location.engine.IndoorFilter;
import com.velsanix.location.engine.StateFilter;
import com.velsanix.location.entity.BearingEvent;
import com.velsanix.location.provider.LocationProvider;
import com.velsanix.location.provider.LocationStatus;
import com.velsanix.location.provider.ProviderManager;
import com.velsanix.location.util.HandlerUtils;
import com.velsanix.foundation.utils.DebugLog;
import com.velsanix.navigation.location.common.PositionResult;
import com.velsanix.navigation.location.services.main.offline.SimulationHandler;
import com.velsanix.navigation.location.services.main.offline.LocationEvaluator;

/**
 * 本地定位接口
 *
 */
public class OfflineLocator extends ILocator implements FilterListener{

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static OfflineLocator instance;

    Context context = null;
    boolean cryptData = false; //isCryptData
    /**
     * Current building id: written into the evaluator options, compared by onLocation and
     * switchMapData, and read by MapDataHandler when it builds the map path.
     */
    String bdid = "B000A00001";
    boolean hasScan = false;

    boolean disabled = false;

    /**
     * Set by the first valid fix, so the time-to-first-fix line, measured from startTime, is
     * logged only once.
     */
    boolean firstFixLogged = false;
    long startTime = 0;
    long lastFixTime = 0;
    /**
     * Holds the event time of the last dispatched fix; together with outputIntervalMs it throttles
     * output in onPositionUpdate.
     */
    long lastOutputTime = 0;
    /**
     * Zero means no baseline yet; the first onPositionUpdate only records its time here.
     */
    long lastErrorCheckTime = 0;
    long lastReportTime = 0;
    int fixCount = 0;
    int errorIntervalMs = 5000;
    long outputIntervalMs = 1000;
    Configuration configuration = null;

    /**
     * Receives fixes from onPositionUpdate and saveResult; init registers this locator as its
     * listener.
     */
    StateFilter positionSink = null;

    float angle = 0;
    ProviderManager providers = null;
    OfflineLocatorHandler handler = null;


    /**
     * Base directory for downloaded map data; MapDataHandler appends the key and building path to
     * it.
     */
    String mapDataDir = AppConfig.getInstance().getIndoorNaviDir() + "map_data/";
    int retryCount = 0;

    public static OfflineLocator getInstance() {
        if (instance == null) {
            synchronized (OfflineLocator.class) {
                if (instance == null) {
                    instance = new OfflineLocator();
                }
            }
        }
        return instance;
    }

    OfflineLocator() {
    }

    /**
     * Unlike BleTriLocator's config, this turns outputBleInfo off and sets no indoorLocType or
     * resDir.
     */
    private void applyConfig() {

        String deviceName = android.os.Build.MODEL.replace(" ", "_");

        LocationEvaluator.setAssetManagerJni(context.getAssets());
        LocationEvaluator.createConfigOptions("main", null);
        LocationEvaluator.setConfigOptionsText("main", "isCryptData", cryptData ? "true" : "false");
        LocationEvaluator.setConfigOptionsText("main", "bdid", bdid);
        LocationEvaluator.setConfigOptionsText("main", "osName", "android");
        LocationEvaluator.setConfigOptionsText("main", "deviceName", deviceName);
        LocationEvaluator.setConfigOptionsText("main", "outputBleInfo", "false");
    }

    public int init(final Context context, final ProviderManager provider) {
        this.context = context;
        this.providers = provider;

        // The handler binds to the calling thread's looper, so init has to run on a thread that
        // has one.
        handler = new OfflineLocatorHandler(this, this);
        positionSink = new IndoorFilter();
        // Registering this object means dispatched states come back through onLocation.
        positionSink.setListener(this);

        applyConfig();

        SimulationHandler.initialize("");
        return 0;
    }

    /**
     * paramLong is an event time in ms, compared against lastOutputTime and lastErrorCheckTime,
     * and paramFloat is the heading. A layer above -1 counts as a fix; anything else sends code
     * 1801 with 0 to the outer handlers. The error check at the end runs on every call made while
     * locating, whether or not a fix was found.
     */
    public void onPositionUpdate(long paramLong, float paramFloat) {
        if (!isLocating()) {
            return;
        }
        this.angle = paramFloat;
        LocationEvaluator.updateLocalizationResultJni();
        PositionResult localPositionResult = LocationEvaluator.getLocalizationResultFlatBuffer(0);
        if (localPositionResult.layer > -1.0D) {
            DebugLog.log(new StringBuilder().append("offline success: WP : x = ").append(localPositionResult.x).append(",p.y = ").append(localPositionResult.y).append(",layer = ").append(localPositionResult.layer).append(", angle:").append(paramFloat).toString());

            long deltaT = System.currentTimeMillis() - startTime;

            if (!this.firstFixLogged) {
                DebugLog.log(String.format("初次定位耗时:%d", Long.valueOf(deltaT / 1000)));
                this.firstFixLogged = true;
            }

            lastFixTime = paramLong;

            // results are passed on at most once per output interval
            if ((lastFixTime - this.lastOutputTime) >= this.outputIntervalMs) {
                // Example: with outputIntervalMs 1000 and lastOutputTime 10000, a fix at 10600
                // skips this block and one at 11000 enters it, since a gap of 1000 meets the
                // bound.
                this.lastOutputTime = lastFixTime;

                // The layer is truncated toward zero to pick the geofence name, so 2.0 and 2.7
                // both give level 2.
                int levelFromV2 = new Double(localPositionResult.layer).intValue();
                LocationState localLocationState = new LocationState();
                // The state is kept invalid while its fields are filled and marked valid only at
                // the end.
                localLocationState.setValid(false);
                // The evaluator's x becomes longitude and its y latitude; accuracy is fixed at 3.
                localLocationState.longitude = localPositionResult.x;
                localLocationState.latitude = localPositionResult.y;
                localLocationState.accuracy = 3d;
                localLocationState.angle = paramFloat;
                localLocationState.resultId = bdid;
                localLocationState.resultName = LocationConfig.getInstance().getGeofenceName(levelFromV2);
                localLocationState.sourceType = 1;
                localLocationState.setLocationType(3);
                localLocationState.setValid(true);

                positionSink.dispatch(localLocationState, false);
            }
        } else {
            // report location fail
            HandlerUtils.sendMessage(mOutterHandlers, 1801, 0);
        }


        // Example with errorIntervalMs 5000: after a baseline of 1000, a call at 6000 (gap 5000)
        // skips the check, while one at 6001 reads the error code and moves the baseline; a
        // nonzero code goes out as 1109 with an errno bundle.
        if (lastErrorCheckTime == 0) {
            lastErrorCheckTime = paramLong;

        } else {

            if (paramLong - lastErrorCheckTime > errorIntervalMs) {
                lastErrorCheckTime = paramLong;
                long err = LocationStatus.getInstance().getErrorCode();
                if (err != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("errno", err);
                    HandlerUtils.sendMessage(mOutterHandlers, 1109, bundle);
                }
            }
        }

    }

    /**
     * msg.obj must be a LocationState whose resultTag parses as a double; otherwise parseDouble
     * throws and the handler's catch only logs it. The state goes to the filter with the flag
     * true, not the false used for the evaluator's own fixes. It is then fed back to the evaluator
     * with latitude before longitude and the current time.
     */
    public void saveResult(Message paramMessage) {
        LocationState localLocationState = (LocationState) paramMessage.obj;
        this.positionSink.dispatch(localLocationState, true);
        LocationEvaluator.putPositionDataJni(localLocationState.latitude, localLocationState.longitude, Double.parseDouble(localLocationState.resultTag), localLocationState.angle, 0, System.currentTimeMillis());

    }

    /**
     * Receives filtered states. If resultId differs from bdid (compared null-aware by
     * TextUtils.equals), it becomes the new building id. The simulation is then restarted in the
     * order stop, shutdown, reconfigure, launch, start, keeping the launch-then-start order that
     * start uses.
     */
    @Override
    public void onLocation(LocationState state) {
        if (!TextUtils.equals(this.bdid, state.resultId)) {
            this.bdid = state.resultId;
            SimulationHandler.stop();
            SimulationHandler.shutdown();
            LocationEvaluator.setConfigOptionsText("main", "bdid", this.bdid);
            SimulationHandler.launch();
            SimulationHandler.start();
        }
        // The fresh state carries only the copied fields, with altitude 0 and sourceType 1;
        // accuracy passes through float, so it keeps only single precision.
        LocationState result = new LocationState();

        result.longitude = state.longitude;
        result.latitude = state.latitude;

        result.altitude = 0;
        result.accuracy = ((float) state.accuracy);
        result.angle = state.angle;
        result.sourceType = 1;
        result.resultId = state.resultId;
        result.resultName = state.resultName;
        HandlerUtils.sendLocation(mOutterHandlers, false, result, "");
    }

    /**
     * msg.obj must be a GeoFence, and a fence with the current name does nothing. bdid is updated
     * before the fetch starts so that MapDataHandler builds its path from the new id. The app key
     * is passed to the fetch and also used as the path key.
     */
    public void switchMapData(Message msg) {
        GeoFence localGeoFence = (GeoFence) msg.obj;
        if (!TextUtils.equals(this.bdid, localGeoFence.getName())) {
            String str = MapConfigManager.getInstance().getAppKey();
            this.bdid = localGeoFence.getName();
            DownloadUtils.startBackgroundFetch(new MapDataHandler(this, str), this.bdid, str);
        }
    }


    public void onStepAngle(Message msg) {

        // Ignored unless locating; a null event is skipped.
        if (isLocating()) {
            BearingEvent stepEvent = (com.velsanix.location.entity.BearingEvent) msg.obj;

            if (stepEvent != null) {
                DebugLog.log(new StringBuilder().append("AddStepAngle, step").append(stepEvent.step).append(" angle:").append(stepEvent.angle).append("time:").append(stepEvent.time).toString());
                // The angle is truncated to an int for the evaluator but passed on as a float, and
                // the event's own time stamps both calls.
                LocationEvaluator.putPedDataJni(stepEvent.step, (int) stepEvent.angle, stepEvent.time);

                onPositionUpdate(stepEvent.time, (float) stepEvent.angle);
            }
        }
    }


    /**
     * Each provider gets the handler before it is switched on; mIsLocating turns true before
     * SimulationHandler.start, and until then the handler drops every message.
     */
    @Override
    public boolean start() {
        SimulationHandler.launch();

        LocationProvider positionProvider = providers.getProvider("position");
        positionProvider.addListener(this.handler);
        positionProvider.setActive(true);

        LocationProvider providerpedOffline = this.providers.getProvider("ped");
        providerpedOffline.addListener(this.handler);
        providerpedOffline.setActive(true);

        mIsLocating = true;
        SimulationHandler.start();

        return true;
    }

    @Override
    public void stop() {
        // Cleared first, so from here the handler drops queued messages and stops reposting its
        // 1200 and 1218 timers.
        mIsLocating = false;
        SimulationHandler.stop();

        // The null checks let stop run even when a provider is missing from the manager.
        if (this.providers.getProvider("position") != null) {
            this.providers.getProvider("position").removeListener(this.handler);
            this.providers.getProvider("position").setActive(false);
        }
        if (this.providers.getProvider("ped") != null) {
            this.providers.getProvider("ped").removeListener(this.handler);
            this.providers.getProvider("ped").setActive(false);
        }

    }

}
