/*
 * Dialog button handler that reports ERROR_WIFI_DISABLED with an empty message to the provider's
 * callback; any exception from the callback is printed and swallowed.
 */
package com.velsanix.location.provider;

import android.content.DialogInterface;

class WifiDialogCancelListener implements DialogInterface.OnClickListener {
    final WifiProvider provider;

    WifiDialogCancelListener(WifiProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            provider.callback.onResult(WifiProvider.ERROR_WIFI_DISABLED, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
