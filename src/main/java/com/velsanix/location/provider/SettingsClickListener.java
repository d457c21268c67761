/*
 * Positive-button handler for the enable-location dialog: opens the system location settings for a
 * result under REQUEST_CODE_GPS, which GpsSettingsResultListener later matches to recheck GPS.
 */
package com.velsanix.location.provider;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class SettingsClickListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final GpsProvider provider;

    SettingsClickListener(GpsProvider outer, Activity act) {
        this.provider = outer;
        this.activity = act;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent gpsIntent = new Intent(GpsProvider.SETTINGS_ACTION);
        activity.startActivityForResult(gpsIntent, GpsProvider.REQUEST_CODE_GPS);
    }
}
