/*
 * Acts on a location state code: 0 starts the fragment's tracking-mode toggle with a
 * GpsTrackingCallback for the result, while 1, 2 and 3 post GPS-not-initialized, GPS-off and
 * no-permission messages with code 0; other codes do nothing.
 */
package com.evvavio.views;

import com.velsanix.location.api.LocationStateCallback;
import com.evvavio.api.DXMapApi;

class GpsStatusCallback implements LocationStateCallback {
    final DXDualMapViewFragment fragment;

    GpsStatusCallback(DXDualMapViewFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onLocationState(int state) {
        switch (state) {
            case 0:
                this.fragment.toggleTrackingMode(new GpsTrackingCallback(this));
                break;
            case 1:
                DXMapApi.getInstance().nofityMessageUpdate(0, "GPS模块没有初始化");
                break;
            case 2:
                DXMapApi.getInstance().nofityMessageUpdate(0, "没有打开GPS");
                break;
            case 3:
                DXMapApi.getInstance().nofityMessageUpdate(0, "没有获得GPS定位权限");
        }

    }
}
