/*
 * Handles the result of the request to enable Wi-Fi. For REQUEST_CODE_ENABLE_WIFI it checks the
 * live Wi-Fi state instead of resultCode. If Wi-Fi is on, it continues setup and unregisters the
 * provider's enableResultListener. Otherwise it reports ERROR_WIFI_DISABLED.
 */
package com.velsanix.location.provider;

import android.content.Intent;

class WifiEnableResultListener implements ActivityResultListener {
    final WifiProvider provider;

    WifiEnableResultListener(WifiProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WifiProvider.REQUEST_CODE_ENABLE_WIFI) {
            if (provider.isWifiEnabled()) {
                provider.handleWifiEnabled();
                provider.configuration.removeActivityListener(provider.enableResultListener);
            } else {
                provider.callback.onResult(WifiProvider.ERROR_WIFI_DISABLED, "");
            }
            // Claims its request code even on failure; other codes return false.
            return true;
        } else
            return false;
    }
}
