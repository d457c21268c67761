/*
 * Base provider holding the state subclasses share: context, the handler list, and volatile
 * updating, enabled and initialized flags. Its start and stop hooks are no-ops that report
 * success, so the handler bookkeeping in addListener and removeListener and the toggling in
 * setActive act through whatever a subclass overrides. startLocating reports code 0 at once and
 * returns false.
 */
package com.velsanix.location.provider;

import android.content.Context;
import android.os.Handler;

import com.velsanix.location.util.HandlerUtils;
import com.velsanix.foundation.utils.DebugLog;

import java.util.ArrayList;

public class LocationProvider {

    public Context context;
    public Handler handler = null;
    protected volatile boolean updating = false;
    protected volatile boolean enabled = false;
    protected volatile boolean initialized = false;

    public int initialize(Context context) {

        return 0;
    }

    /**
     * Raw list of Handler objects; add and remove lock this first and then the list, always in
     * that order.
     */
    public final ArrayList listeners = new ArrayList();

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

                    // size() is positive once a handler is added or found, so the real gate is
                    // updating: updates start only when not already running.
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

    public void setActive(boolean active) {
        // Acts only on a change, so repeated calls with the same value neither restart nor stop
        // updates.
        if (this.enabled != active) {
            this.enabled = active;
            if (this.enabled) {
                this.startLocationUpdates();
            } else {
                this.stop();
            }
        }
    }

    protected ProviderCallback callback = null;

    public boolean startLocating(ProviderCallback callback) {
        callback.onResult(0, "");
        return false;
    }

    public int startLocationUpdates() {
        return 0;
    }

    public void removeListener(Handler handler) {
        synchronized (this) {
            synchronized (this.listeners) {
                this.listeners.remove(handler);
                if (this.listeners.isEmpty()) {
                    this.stop();
                }
            }
        }
    }

    public boolean stop() {
        return true;
    }

    public void onStart() {
    }

    /**
     * Based on context rather than the initialized flag, so it turns false again once destroy
     * clears context.
     */
    public boolean isInitialized() {
        return this.context != null;
    }

    public boolean destroy() {
        this.context = null;
        return true;
    }

    public void onPause() {
    }

    public boolean isInitCalled() {
        return this.initialized;
    }

    public boolean isActive() {
        return this.enabled;
    }

    public void onStop() {
    }

    public ProviderManager configuration;
}
