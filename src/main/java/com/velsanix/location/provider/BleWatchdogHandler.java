/*
 * A self-rescheduling watchdog on message 1200 that checks whether BLE scan callbacks have
 * stopped. On each tick it compares the current time with the provider's lastLeScanTime. If more
 * than 3001 ms have passed, it sends message 506 to the listeners. It then posts the next tick
 * 3000 ms later, so it keeps running until the provider is collected.
 */
package com.velsanix.location.provider;

import android.os.Handler;
import android.os.Message;

import com.velsanix.location.util.HandlerUtils;
import com.velsanix.foundation.utils.DebugLog;

import java.lang.ref.WeakReference;

class BleWatchdogHandler extends Handler {
    final BleProvider provider;
    private final WeakReference<BleProvider> providerRef;

    public BleWatchdogHandler(BleProvider provider, BleProvider outer) {
        this.provider = provider;
        this.providerRef = new WeakReference<BleProvider>(outer);
    }

    @Override
    public void handleMessage(Message msg) {
        BleProvider outer = providerRef.get();
        if (outer != null) {
            if (msg.what == 1200) {
                final int WATCH_DOG_INTERVAL = 3000;

                // A lastLeScanTime of 0 means no scan has arrived yet, so nothing is reported. For
                // example, a last scan at 5000 and a tick at 8002 gives a gap of 3002, which is
                // over 3001, so the stall is reported.
                if (outer.lastLeScanTime != 0 && System.currentTimeMillis() - outer.lastLeScanTime > WATCH_DOG_INTERVAL + 1) {
                    DebugLog.log("there is no ble scan in " + WATCH_DOG_INTERVAL/1000 + "s. LastLeScanCallbackTime=" + outer.lastLeScanTime +
                            ", currentTimeMillis=" + System.currentTimeMillis());
                    HandlerUtils.sendEmptyMessage(outer.listeners, 506);
                }

                // Clearing any pending 1200 first keeps at most one tick queued, even if the
                // watchdog was started more than once.
                removeMessages(1200);
                sendEmptyMessageDelayed(1200, WATCH_DOG_INTERVAL);
            }
        }
    }
}
