/*
 * Runnable that calls the provider's performScan when run.
 */
package com.velsanix.location.provider;

class WifiScanRunnable implements Runnable {

    final WifiProvider provider;

    WifiScanRunnable(WifiProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        provider.performScan();
    }
}
