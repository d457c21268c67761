/*
 * Dialog button handler that opens the Bluetooth settings screen from the given activity with
 * REQUEST_CODE_ENABLE_BT. The outcome therefore comes back through that activity's
 * onActivityResult under the code BluetoothEnableResultListener checks.
 */
package com.velsanix.location.provider;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class BluetoothSettingsDialogListener implements DialogInterface.OnClickListener {
    final BleProvider provider;
    final Activity activity;

    BluetoothSettingsDialogListener(BleProvider provider, Activity activity) {
        this.provider = provider;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(BleProvider.ACTION_BT_SETTINGS);
        activity.startActivityForResult(intent, BleProvider.REQUEST_CODE_ENABLE_BT);
    }
}
