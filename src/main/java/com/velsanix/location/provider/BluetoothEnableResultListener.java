/*
 * Handles the result of the request to enable Bluetooth. For REQUEST_CODE_ENABLE_BT it checks the
 * adapter state itself rather than resultCode. On success it continues setup and unregisters the
 * provider's enableResultListener. Otherwise it reports ERROR_BT_DISABLED.
 */
package com.velsanix.location.provider;

import android.content.Intent;

class BluetoothEnableResultListener implements ActivityResultListener {
    final BleProvider provider;

    BluetoothEnableResultListener(BleProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BleProvider.REQUEST_CODE_ENABLE_BT) {
            if (provider.isBluetoothEnabled()) {
                provider.handleBluetoothEnabled();
                provider.configuration.removeActivityListener(provider.enableResultListener);
            } else {
                provider.callback.onResult(BleProvider.ERROR_BT_DISABLED, "");
            }
            // Returns true for its own request code even when Bluetooth stays off.
            return true;
        } else
            return false;
    }
}
