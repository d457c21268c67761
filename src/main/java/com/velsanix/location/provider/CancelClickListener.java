/*
 * Negative-button handler for the enable-location dialog: reports RESULT_FAILED with an empty
 * message to the provider's stored callback, printing any exception the callback throws.
 */
package com.velsanix.location.provider;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final GpsProvider provider;

    CancelClickListener(GpsProvider provider) {
        this.provider = provider;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            this.provider.callback.onResult(GpsProvider.RESULT_FAILED, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
