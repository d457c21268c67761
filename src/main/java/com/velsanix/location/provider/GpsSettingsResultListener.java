/*
 * Handles the return from the location settings screen: for REQUEST_CODE_GPS it starts GPS and
 * unregisters itself if GPS is now on, otherwise reports RESULT_FAILED; other request codes return
 * false.
 */
package com.velsanix.location.provider;

import android.content.Intent;

class GpsSettingsResultListener implements ActivityResultListener {
    final GpsProvider provider;

    GpsSettingsResultListener(GpsProvider outer) {
        this.provider = outer;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GpsProvider.REQUEST_CODE_GPS) {
            if (this.provider.isGpsEnabled()) {
                this.provider.activateGps();
                this.provider.configuration.removeActivityListener(this.provider.settingsResultListener);
            } else {
                // On failure the listener stays registered, so a later return from settings is
                // checked again.
                this.provider.callback.onResult(GpsProvider.RESULT_FAILED, "");
            }

            return true;
        } else {
            return false;
        }
    }
}
