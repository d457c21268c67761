/*
 * Same smoothing and forwarding as IndoorFilter, but an outdoor decision takes priority for a
 * while: after a positionMode-1 fix is classified Outdoor, each fix for the next 15 s, of any
 * type, is judged by positionMode and distance from the center. Only after that window do
 * non-type-100 fixes go through the type-3 latch and the floor geofence. Unknown fixes are
 * dropped, and forwarded fixes keep the resultId they arrived with.
 */
package com.velsanix.location.engine;

import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.GeoPoint;
import com.velsanix.location.api.Geofence;
import com.velsanix.location.api.LocationConfig;
import com.velsanix.location.api.LocationState;
import com.velsanix.foundation.utils.GeoMath;

/**
 * 室外升级为室内过滤器
 */
public class OutdoorFilter extends StateFilter {
    public int locationStatus = DXIntegratedLocationManager.LocationStatusUnknown;
    protected long lastFixTime = 0;
    /**
     * Set only when a positionMode-1 fix is classified Outdoor; starting at 0, the first fix takes
     * the geofence branch unless it is type 100.
     */
    protected long lastOutdoorTime = 0;
    private boolean indoorLatched = false;
    SensorTracker sensorTracker = null;

    public void onStart() {
    }

    public void onLocation(LocationState location) {
    }

    private int classify(LocationState result) {
        int locationStatus = DXIntegratedLocationManager.LocationStatusUnknown;

        if (!LocationConfig.getInstance().outdoorEnabled)
            locationStatus = DXIntegratedLocationManager.LocationStatusIndoor;

        // 区分当前是室内/室外状态
        long now = System.currentTimeMillis();

        long deltaOutdoorTime = now - lastOutdoorTime;

        // Example: Outdoor at t=100000 ms; a type-3 fix at t=110000 has delta 10000, not above
        // 15000, so it takes the distance branch and does not refresh lastFixTime.
        if (deltaOutdoorTime > 15000 && result.getLocationType() != 100) {
            // 室内定位结果时间
            if (result.getLocationType() == 3)
                lastFixTime = now;

            // Only sourceType 1 latches, when the last type-3 fix is at most 15000 ms old or the
            // type exceeds 1; the latch persists and blocks the far-from-center Outdoor result
            // below.
            if (result.sourceType != 1)
                indoorLatched = false;
            else
                // 最近15秒内有室内定位结果，优先判定为室内状态
                indoorLatched = now - lastFixTime <= 15000 || result.getLocationType() > 1;

            if (indoorLatched) {
                locationStatus = DXIntegratedLocationManager.LocationStatusIndoor;
                return locationStatus;
            }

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
            // Near when dist - range - accuracy <= 0, so the accuracy circle reaches the
            // configured range.
            boolean isNear = toCenter - result.accuracy <= 0;

            if (result.positionMode == 1) {
                locationStatus = DXIntegratedLocationManager.LocationStatusOutdoor;
                lastOutdoorTime = now;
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
        // Drops fixes with longitude or latitude below 5.0, forced ones included; forced fixes
        // then skip classification and voting.
        if (location.longitude < 5.0 || location.latitude < 5.0)
            return;

        if (forced) {
            super.dispatch(location, forced);
            return;
        }

        int newStatus = classify(location);
        boolean oldStatus = strictMode;

        boolean inside = false;
        if (DXIntegratedLocationManager.LocationStatusIndoor == newStatus)
            inside = true;
        else if (DXIntegratedLocationManager.LocationStatusOutdoor == newStatus)
            inside = false;
        else
            return;

        strictMode = pushAndDecide(inside);

        // 状态跳变
        if (strictMode != location.isValid()) {
            // Forwarded only when the smoothed state equals location.isValid().
            return;
        }

        if (strictMode) {
            String buildingId = LocationConfig.getInstance().buildingId;
        }

        super.dispatch(location, forced);
    }
}
