/*
 * Reacts to system Bluetooth state broadcasts while the provider is updating and has listeners. It
 * acts only on actual OFF/ON transitions. Turning on restarts the LE scan, and turning off sends
 * message 504 to the listeners. previousBtState stores the last handled state, so a repeated
 * broadcast of the same state is ignored.
 */
package com.velsanix.location.provider;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velsanix.location.util.HandlerUtils;
import com.velsanix.foundation.utils.DebugLog;

class BluetoothStateReceiver extends BroadcastReceiver {
    final BleProvider provider;

    BluetoothStateReceiver(BleProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts are ignored entirely when nobody would receive the result, so previousBtState
        // is not updated then either.
        if (!provider.updating || provider.listeners.isEmpty()) {
            return;
        }

        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);
            // Intermediate states such as turning on or off, and the ERROR default for a missing
            // extra, are filtered out here.
            if ((state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON)
                    && state != provider.previousBtState) {
                if (state == BluetoothAdapter.STATE_ON) {
                    DebugLog.log("BLE opend, we should restart LeScanCallback");
                    provider.restartLeScan();
                } else {
                    DebugLog.log("BLE closed, no ble LeScanCallback recived");
                    HandlerUtils.sendEmptyMessage(provider.listeners, 504);
                }
                // Updated only after a handled transition, so ON then ON again triggers just one
                // restart.
                provider.previousBtState = state;
            }
        }
    }
}
