/*
 * Tags each location with the building id when the smoothed vote says it lies within the site,
 * then forwards every location whose coordinates reach 5.0. A location passes when outdoor
 * positioning is disabled, or when it lies in its floor's geofence and, for type 100, its accuracy
 * circle reaches the configured range around the center. strictMode is never assigned here, so
 * pushAndDecide always applies the 0.6 threshold.
 */
package com.velsanix.location.engine;

import com.velsanix.location.api.GeoPoint;
import com.velsanix.location.api.Geofence;
import com.velsanix.location.api.LocationConfig;
import com.velsanix.location.api.LocationState;
import com.velsanix.foundation.utils.GeoMath;

/**
 * 定位结果过滤器
 */
public class ThresholdFilter extends StateFilter {

    private boolean passesFilter(LocationState s) {
        // 室外过滤
        if (!LocationConfig.getInstance().outdoorEnabled)
            return true;

        // 定位位置是否在中心点范围内
        if (s.getLocationType() == 100) {
            GeoPoint center = LocationConfig.getInstance().center;
            double dist = GeoMath.greatCircleDistance(center.longitude, center.latitude, s.longitude, s.latitude) - LocationConfig.getInstance().range - s.accuracy;

            // Written as !(dist <= 0) so a NaN distance also fails.
            if (!(dist <= 0))
                return false;
        }

        Geofence fence = LocationConfig.getInstance().geofenceById.get(String.valueOf(s.floor));
        boolean fencePass = false;
        if (null != fence) {
            GeoPoint goepoint = new GeoPoint();
            goepoint.longitude = s.longitude;
            goepoint.latitude = s.latitude;
            fencePass = fence.contains(goepoint);
        }

        return fencePass;
    }

    @Override
    public void dispatch(LocationState locationState, boolean forced) {
        if (locationState.longitude < 5.0 || locationState.latitude < 5.0)
            return;

        boolean margin = passesFilter(locationState);
        // forced does not bypass the vote in this filter.
        boolean state = pushAndDecide(margin);

        // result id
        locationState.resultId = state ? LocationConfig.getInstance().buildingId : "";

        super.dispatch(locationState, forced);
    }
}
