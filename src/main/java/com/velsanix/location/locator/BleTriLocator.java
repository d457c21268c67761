/*
 * Drives one lazily created locator built on the native LocationEvaluator and SimulationHandler.
 * init must come first: it stores the context and provider manager, binds a BleTriHandler to the
 * main looper, copies the fields into the evaluator's "main" options and initializes the
 * simulation. start then launches the simulation, switches on the gps, wifi, ble and ped
 * providers, registers the handler on them and sets mIsLocating, and stop undoes the registration
 * and activation. The handler calls back into addPedData and into the scan, timer, locate and
 * offline-result hooks.
 */
package com.velsanix.location.locator;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.autonavi.indoor.location.ILocator;
import com.velsanix.location.entity.MacInfoList;
import com.velsanix.location.provider.ProviderManager;
import com.velsanix.navigation.location.services.main.offline.SimulationHandler;
import com.velsanix.navigation.location.services.main.offline.LocationEvaluator;

public class BleTriLocator extends ILocator {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static BleTriLocator instance;

    Context context = null;
    boolean cryptData = false; //isCryptData

    /**
     * These three defaults reach the evaluator options only when applyConfig runs, so later
     * changes take effect on the next applyConfig call.
     */
    String indoorLocType = "ble_tri";
    String bdid = "B000A11DA1";
    String resDir = "";
    /**
     * Read by the handler's 1200 tick to decide whether to call onRequestLocate; scan errors 503
     * and 506 reset it to false.
     */
    boolean hasScan = false;

    /**
     * While true, the handler discards every message.
     */
    boolean disabled = false;

    ProviderManager provider = null;
    BleTriHandler handler = null;

    int scanErrors = 0;


    public static BleTriLocator getInstance() {
        if (instance == null) {
            synchronized (BleTriLocator.class) {
                if (instance == null) {
                    instance = new BleTriLocator();
                }
            }
        }
        return instance;
    }

    BleTriLocator() {
    }

    /**
     * Must run before start: applyConfig reads the context assets, and start uses provider. The
     * config options are set before SimulationHandler.initialize.
     */
    public int init(final Context context,
                    final ProviderManager provider) {
        this.context = context;
        this.provider = provider;
        // The same locator is passed as the strong owner and as the weak reference; binding to the
        // main looper means every handler callback runs on the main thread.
        this.handler = new BleTriHandler(this, Looper.getMainLooper(), this);

        applyConfig();

        SimulationHandler.initialize("");
        return 0;
    }

    public void applyConfig() {

        // Spaces in the model name become underscores, e.g. "AB 12" gives "AB_12".
        String deviceName = android.os.Build.MODEL.replace(" ", "_");

        // The asset manager is handed over before the option set is created and filled.
        LocationEvaluator.setAssetManagerJni(context.getAssets());
        LocationEvaluator.createConfigOptions("main", null);
        LocationEvaluator.setConfigOptionsText("main", "isCryptData", cryptData ? "true" : "false");
        LocationEvaluator.setConfigOptionsText("main", "indoorLocType", indoorLocType);
        LocationEvaluator.setConfigOptionsText("main", "resDir", resDir);
        LocationEvaluator.setConfigOptionsText("main", "bdid", bdid);
        LocationEvaluator.setConfigOptionsText("main", "osName", "android");
        LocationEvaluator.setConfigOptionsText("main", "deviceName", deviceName);
        LocationEvaluator.setConfigOptionsText("main", "outputBleInfo", "true");
    }

    public void setIndoorLocType(String indoorLocType) {
        this.indoorLocType = indoorLocType;
    }

    /**
     * The heading is truncated to an int (87.9 becomes 87) and stamped with the current wall-clock
     * time rather than an event time.
     */
    public void addPedData(int step, double heading) {
        long now = System.currentTimeMillis();
        LocationEvaluator.putPedDataJni(step, (int) heading, now);
    }


    public void onScanMessage(Message msg) {
    }

    public void onTimerMessage(Message msg) {
    }


    public void onRequestLocate() {
    }

    public void onOfflineResult(MacInfoList ret) {
    }


    @Override
    public boolean start() {
        SimulationHandler.launch();
        provider.getProvider("gps").setActive(true);

        provider.getProvider("wifi").setActive(true);
        // wifi_ap is switched off explicitly while plain wifi stays on; the handler is not
        // registered on wifi_ap.
        provider.getProvider("wifi_ap").setActive(false);

        provider.getProvider("ble").setActive(true);

        provider.getProvider("ped").setActive(true);
        for (String name : new String[] {"gps", "wifi", "ble", "ped"}) {
            provider.getProvider(name).addListener(handler);
        }
        // Set last; until this flag is true the handler drops every message.
        mIsLocating = true;
        return true;
    }

    @Override
    public void stop() {
        // Covers the same four providers that start registered on; wifi_ap is left as start set
        // it.
        for (String name : new String[] {"gps", "wifi", "ble", "ped"}) {
            provider.getProvider(name).removeListener(handler);
            provider.getProvider(name).setActive(false);
        }
        mIsLocating = false;
    }

}
