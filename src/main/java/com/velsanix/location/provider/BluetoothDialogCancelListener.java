/*
 * Dialog button handler that reports ERROR_BT_DISABLED with an empty message to the provider's
 * callback; any exception from the callback is printed and swallowed.
 */
package com.velsanix.location.provider;

import android.content.DialogInterface;

class BluetoothDialogCancelListener implements DialogInterface.OnClickListener {
    final BleProvider provider;

    BluetoothDialogCancelListener(BleProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            provider.callback.onResult(BleProvider.ERROR_BT_DISABLED, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
