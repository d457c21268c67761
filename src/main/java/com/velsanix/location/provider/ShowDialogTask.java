/*
 * Runnable passed to runOnUiThread so that showEnableGpsDialog builds and shows the dialog on the
 * UI thread.
 */
package com.velsanix.location.provider;

class ShowDialogTask implements Runnable {

    final GpsProvider provider;

    ShowDialogTask(GpsProvider outer) {
        this.provider = outer;
    }

    public void run() {
        this.provider.showEnableGpsDialog();
    }
}
