/*
 * Dialog button handler that opens the Wi-Fi settings screen from the given activity with
 * REQUEST_CODE_ENABLE_WIFI. The result then returns to that activity under the code that
 * WifiEnableResultListener checks.
 */
package com.velsanix.location.provider;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsDialogListener implements DialogInterface.OnClickListener {
    final WifiProvider provider;
    final Activity activity;

    WifiSettingsDialogListener(WifiProvider provider, Activity activity) {
        this.provider = provider;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(WifiProvider.ACTION_WIFI_SETTINGS);
        activity.startActivityForResult(intent, WifiProvider.REQUEST_CODE_ENABLE_WIFI);
    }
}
