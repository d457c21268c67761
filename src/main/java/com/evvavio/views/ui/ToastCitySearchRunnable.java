/*
 * Shows a short toast (duration 0 is Toast.LENGTH_SHORT) on the map activity. It says locating
 * failed and the search will cover the city area. The toast is created with null text and the
 * message is set afterwards.
 */
package com.evvavio.views.ui;

import android.widget.Toast;

import com.velsanix.map.interfaces.MapViewController;

class ToastCitySearchRunnable implements Runnable {
    final AMapShowPoisViewController controller;

    ToastCitySearchRunnable(AMapShowPoisViewController controller) {
        this.controller = controller;
    }

    @Override // java.lang.Runnable
    public void run() {
        Toast toast = Toast.makeText(MapViewController.getInstance().activity, (CharSequence) null, 0);
        toast.setText("定位未成功，将在城市范围内搜索");
        toast.show();
    }
}
