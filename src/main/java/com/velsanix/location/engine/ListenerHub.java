package com.velsanix.location.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velsanix.foundation.geo.GeoFence;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.util.HandlerUtils;

import java.util.ArrayList;

/**
 * Front of the online locating side of IndoorLocator. It tells from each GPS fix which building of
 * the building list the user is in, and sends 277 with that building's GeoFence to its registered
 * handlers whenever the building changes. locatorListener is the handler the providers and the
 * locator feed; the online locator that would use their data is not part of the app, so it only
 * takes the messages off the queue.
 */
public class ListenerHub {
    public static final int MSG_BUILDING_CHANGED = 277;

    public final Handler locatorListener = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private final ArrayList<Handler> handlers = new ArrayList<>();
    private FilterListener listener = null;
    private GeoFence currentBuilding = null;

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public void registerListener(Handler handler) {
        synchronized (handlers) {
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    /** Checks the fix against the buildings' circular fences. */
    public void updateGps(double longitude, double latitude, double accuracy, int positionMode) {
        GeoFence found = null;
        for (GeoFence building : MapConfigManager.getInstance().getBuildings()) {
            if (building.isWithinRadius(latitude, longitude)) {
                found = building;
                break;
            }
        }
        if (found != null && found != currentBuilding) {
            currentBuilding = found;
            HandlerUtils.sendMessage(handlers, MSG_BUILDING_CHANGED, found);
        } else if (found == null) {
            currentBuilding = null;
        }
    }
}
