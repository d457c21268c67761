/*
 * Each click turns the AMap camera to bearing 360 degrees, the same heading as 0, north up, with
 * moveCamera, so the change is immediate rather than animated.
 */
package com.evvavio.views;

import android.view.View;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;

class NorthResetClickListener implements View.OnClickListener {
    final DXAMapViewFragment fragment;

    NorthResetClickListener(DXAMapViewFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onClick(View view) {
        new CameraUpdateFactory();
        CameraUpdate update = CameraUpdateFactory.changeBearing(360.0F);
        this.fragment.map.moveCamera(update);
    }
}
