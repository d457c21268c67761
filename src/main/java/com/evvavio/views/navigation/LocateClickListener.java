/*
 * Click handler that centres the map on the latest location result from
 * DXIntegratedLocationManager, reloading and redrawing the map before moving. If there is no
 * result, it sends a fixed text message with code 0 through DXMapApi instead.
 */
package com.evvavio.views.navigation;

import android.view.View;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.LocationState;
import com.evvavio.api.DXMapApi;

class LocateClickListener implements View.OnClickListener {
    final AMapBaseViewController controller;

    LocateClickListener(AMapBaseViewController controller) {
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        LocationState locationState = DXIntegratedLocationManager.getInstance().mLocationResult;
        if (locationState != null) {
            controller.aMap.reloadMap();
            controller.aMap.runOnDrawFrame();
            // changeLatLng moves only the centre; the current zoom and bearing stay as they are.
            controller.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(locationState.latitude, locationState.longitude)));
            return;
        }
        DXMapApi.getInstance().nofityMessageUpdate(0, "定位失败");
    }
}
