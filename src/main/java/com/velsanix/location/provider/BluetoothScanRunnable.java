/*
 * Runnable that starts the provider's BLE scan through startLeScan when run.
 */
package com.velsanix.location.provider;

class BluetoothScanRunnable implements Runnable {
    final BleProvider provider;

    BluetoothScanRunnable(BleProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        provider.startLeScan();
    }
}
