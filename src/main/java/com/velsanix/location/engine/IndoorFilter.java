/*
 * Smooths the indoor/outdoor decision for each location and forwards only fixes that agree with
 * it, tagging them with the building id. classify maps a fix to indoor, outdoor or unknown:
 * non-type-100 fixes are judged by the recent-indoor latch and the floor's geofence, type-100
 * fixes by positionMode and distance from the configured center. Unknown fixes are dropped; the
 * rest vote in the StateFilter window, whose verdict becomes strictMode. lastIndoorTime and
 * indoorLatched persist between calls, so earlier fixes steer later ones.
 */
package com.velsanix.location.engine;

import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.GeoPoint;
import com.velsanix.location.api.Geofence;
import com.velsanix.location.api.LocationConfig;
import com.velsanix.location.api.LocationState;
import com.velsanix.foundation.utils.GeoMath;

/**
 * 室内升级为室外过滤器
 */
public class IndoorFilter extends StateFilter {
    public int locationStatus = DXIntegratedLocationManager.LocationStatusUnknown;
    /**
     * Starting at 0 keeps the 15 s window closed until a type-3 fix arrives.
     */
    protected long lastIndoorTime = 0;
    private boolean indoorLatched = false;

    public void onStart() {
    }

    public void onLocation(LocationState location) {
    }

    private int classify(LocationState result) {
        // Base result: Indoor when outdoor positioning is disabled, otherwise Unknown; each path
        // that finds nothing stronger returns it.
        int locationStatus = DXIntegratedLocationManager.LocationStatusUnknown;

        if (!LocationConfig.getInstance().outdoorEnabled)
            locationStatus = DXIntegratedLocationManager.LocationStatusIndoor;

        // 区分当前是室内/室外状态
        if (result.getLocationType() != 100) {
            long now = System.currentTimeMillis();

            // 室内定位结果时间
            if (result.getLocationType() == 3)
                lastIndoorTime = now;

            // Only sourceType 1 can latch: it holds when lastIndoorTime, the time of the last
            // indoor fix, is under 15000 ms before now, or the type exceeds 1. The latch carries over
            // into later type-100 samples.
            if (result.sourceType != 1)
                indoorLatched = false;
            else
                // 最近15秒内有室内定位结果，优先判定为室内状态
                indoorLatched = now - lastIndoorTime < 15000 || result.getLocationType() > 1;

            if (indoorLatched) {
                locationStatus = DXIntegratedLocationManager.LocationStatusIndoor;
                return locationStatus;
            }

            // Geofences are looked up by the floor number as a string; a floor with no entry never
            // passes.
            Geofence fence = LocationConfig.getInstance().geofenceById.get(String.valueOf(result.floor));
            boolean fencePass = false;
            if (null != fence) {
                GeoPoint goepoint = new GeoPoint();
                goepoint.longitude = result.longitude;
                goepoint.latitude = result.latitude;
                fencePass = fence.contains(goepoint);
            }

            if (fencePass) {
                locationStatus = DXIntegratedLocationManager.LocationStatusIndoor;
                return locationStatus;
            }

            return locationStatus;
        } else {
            GeoPoint centor = LocationConfig.getInstance().center;
            // 中心点距离
            double dist = GeoMath.greatCircleDistance(centor.longitude, centor.latitude, result.longitude,
                    result.latitude);
            double range = LocationConfig.getInstance().range;
            double toCenter = dist - range;
            // Near when the accuracy circle reaches the configured range: dist 120, range 100,
            // accuracy 25 gives 120-100-25 = -5, near; accuracy 10 gives +10, not near.
            boolean isNear = toCenter - result.accuracy <= 0;

            // positionMode 1 returns Outdoor even when outdoor positioning is disabled.
            if (result.positionMode == 1) {
                locationStatus = DXIntegratedLocationManager.LocationStatusOutdoor;
                return locationStatus;
            }

            if (!indoorLatched && !isNear) {
                locationStatus = DXIntegratedLocationManager.LocationStatusOutdoor;
                return locationStatus;
            }

            return locationStatus;
        }
    }

    @Override
    public void dispatch(LocationState location, boolean forced) {
        // Fixes with longitude or latitude below 5.0 are dropped first, forced ones included;
        // forced fixes then skip classification and voting.
        if (location.longitude < 5.0 || location.latitude < 5.0)
            return;

        if (forced) {
            super.dispatch(location, forced);
            return;
        }

        int newStatus = classify(location);
        boolean oldStatus = strictMode;

        boolean inside = false;
        // Only Indoor or Outdoor casts a vote; Unknown returns without touching the window and
        // nothing is forwarded.
        if (DXIntegratedLocationManager.LocationStatusIndoor == newStatus)
            inside = true;
        else if (DXIntegratedLocationManager.LocationStatusOutdoor == newStatus)
            inside = false;
        else
            return;

        strictMode = pushAndDecide(inside);

        // 状态跳变
        if (strictMode != location.isValid()) {
            // A fix is forwarded only when the smoothed state equals location.isValid(); an indoor
            // verdict with isValid() false drops the fix.
            return;
        }

        location.resultId = strictMode ? LocationConfig.getInstance().buildingId : "";

        super.dispatch(location, forced);
    }
}
