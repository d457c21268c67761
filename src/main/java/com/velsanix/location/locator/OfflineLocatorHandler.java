/*
 * Routes messages to an OfflineLocator held through a weak reference, dropping each one while the
 * locator is gone, disabled or not locating. Codes 714 through 721 are first passed to the outer
 * handlers. Code 277 goes to switchMapData, 1802 to saveResult and 101 to onStepAngle, while 1200
 * and 1218 are timers that repost themselves. Any Throwable, such as a parse failure in
 * saveResult, is logged so that handleMessage returns normally.
 */
package com.velsanix.location.locator;

import android.os.Handler;
import android.os.Message;

import com.velsanix.location.util.HandlerUtils;
import com.velsanix.foundation.utils.DebugLog;

import java.lang.ref.WeakReference;

class OfflineLocatorHandler extends Handler {
    final OfflineLocator owner;
    private final WeakReference ownerRef;

    public OfflineLocatorHandler(OfflineLocator offlineLocator, OfflineLocator offlineLocatorRef) {
        // The no-argument Handler constructor binds to the looper of the constructing thread and
        // throws if that thread has none.
        super();
        this.owner = offlineLocator;
        this.ownerRef = new WeakReference(offlineLocatorRef);
    }

    @Override
    public void handleMessage(Message msg) {
        OfflineLocator localIndoorLocator = (OfflineLocator) this.ownerRef.get();
        if ((localIndoorLocator == null) || (localIndoorLocator.disabled)) {
            return;
        }
        if (!localIndoorLocator.mIsLocating) {
            DebugLog.log("OnlineLocation is not running, can't process any message!please start locating");
            return;
        }

        try {
            if (msg.what >= 714 && msg.what <= 721) {
                HandlerUtils.sendEmptyMessage(localIndoorLocator.mOutterHandlers, msg.what);
            }

            switch (msg.what) {
                // After switchMapData, control runs into the 1200 case, so each 277 message also
                // posts one more delayed 1200.
                case 277:
                    localIndoorLocator.switchMapData(msg);
                    // falls through to the locate timer
                case 1200:
                    if (localIndoorLocator.mIsLocating) {
                        if (!localIndoorLocator.hasScan) {
                            DebugLog.log("we have not recived any wifi/ble scan, don't request online locate");
                        }
                        // Each 1200 posts the next one 2000 ms later for as long as mIsLocating
                        // holds; the hasScan check only logs.
                        sendEmptyMessageDelayed(1200, 2000L);
                    }
                    break;
                case 1218:
                    DebugLog.log("InnerMessageCode.MSG_TIMER2");
                    if (localIndoorLocator.mIsLocating) {
                        // Reposts itself every 100 ms while locating and does nothing but log.
                        sendEmptyMessageDelayed(1218, 100L);
                    }
                    break;
                case 1802:
                    localIndoorLocator.saveResult(msg);
                    break;
                case 101:
                    localIndoorLocator.onStepAngle(msg);
                    break;
            }


        } catch (Throwable throwable) {
            DebugLog.logException(throwable);
        }
    }
}
