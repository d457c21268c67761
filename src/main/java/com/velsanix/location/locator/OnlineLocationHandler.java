/*
 * Routes messages to an IndoorLocator held through a weak reference, dropping each one while the
 * locator is gone, paused or not locating. Codes 714 through 721 are first passed to the outer
 * handlers. The switch hands codes 101, 214, 277, 1150, 1201, 1202 and 1605 to the locator's
 * callbacks and sends scan errors 212, 503 and 506 outward. It also keeps two self-reposting
 * timers alive while locating: 1200 every 2000 ms and 1218 every 100 ms. A Throwable from any
 * callback is logged instead of leaving handleMessage.
 */
package com.velsanix.location.locator;

import android.os.Handler;
import android.os.Message;

import com.velsanix.location.entity.MacInfoList;
import com.velsanix.location.entity.SpeedEvent;
import com.velsanix.location.util.HandlerUtils;
import com.velsanix.foundation.utils.DebugLog;

import java.lang.ref.WeakReference;

class OnlineLocationHandler extends Handler {

	final IndoorLocator owner;
	/**
	 * Weak, so pending and delayed messages do not keep the locator alive.
	 */
	private final WeakReference ownerRef;

	public OnlineLocationHandler(IndoorLocator paramIndoorLocator1, IndoorLocator paramIndoorLocator2) {
		super();
		owner = paramIndoorLocator1;
		ownerRef = new WeakReference(paramIndoorLocator2);
	}

	@Override
	public void handleMessage(Message paramMessage) {
		IndoorLocator localIndoorLocator = (IndoorLocator) ownerRef.get();
		// Processing continues only when the locator is still reachable and not paused; unlike the
		// offline handlers, this checks paused rather than disabled.
		if ((localIndoorLocator != null) && (!localIndoorLocator.paused)) {
		} else {
			return;
		}
		if (!localIndoorLocator.mIsLocating) {
			DebugLog.log("OnlineLocation is not running, can't process any message!please start locating");
			return;
		}
		try {
			if ((paramMessage.what >= 714) && (paramMessage.what <= 721)) {
				HandlerUtils.sendEmptyMessage(localIndoorLocator.mOutterHandlers, paramMessage.what);
			}
			int i = paramMessage.what;
			switch (i) {
			case 503:
			case 506:
				DebugLog.log(new StringBuilder().append("WIFI/BLE Scan Error! set HasScan=false").append(paramMessage.what).toString());
				// Both scan fields are reset before the error code goes out, so 1200 ticks log
				// that no scan has been seen until wifiScanned is set again.
				localIndoorLocator.scanCount = 0;
				localIndoorLocator.wifiScanned = false;
				HandlerUtils.sendEmptyMessage(localIndoorLocator.mOutterHandlers, paramMessage.what);
				break;
			case 277:
				localIndoorLocator.onBuildingChanged(paramMessage);
				// does not fall through to the scan error report
				break;
			case 212:
				DebugLog.log(new StringBuilder().append("WIFI/BLE Scan Error!").append(paramMessage.what).toString());
				HandlerUtils.sendEmptyMessage(localIndoorLocator.mOutterHandlers, paramMessage.what);
				break;
			case 101:
				localIndoorLocator.onStepMessage(paramMessage);
				break;
			case 100:
				SpeedEvent speedEvent = (SpeedEvent) paramMessage.obj;
				break;
			case 1200:
				if (localIndoorLocator.mIsLocating) {
					if (!localIndoorLocator.wifiScanned) {
						DebugLog.log("we have not recived any wifi/ble scan, don't request online locate");
					}
					// Reposted on every tick while locating, whether or not a scan has arrived;
					// wifiScanned only decides the log line.
					sendEmptyMessageDelayed(1200, 2000L);
				}
				break;
			case 1201:
				localIndoorLocator.onWifiScanned((MacInfoList) paramMessage.obj);
				break;
			case 1202:
				localIndoorLocator.onWifiAck((MacInfoList) paramMessage.obj);
				break;
			case 1605:
				DebugLog.log("msg.what == MSG_ISDOWNLOADED");
				localIndoorLocator.onIdle(paramMessage);
				break;
			case 214:
				localIndoorLocator.onEmptyMessage(paramMessage);
				break;
			case 1150:
				localIndoorLocator.onGpsData(paramMessage);
				break;
			case 1218:
				DebugLog.log("InnerMessageCode.MSG_TIMER2");
				if (localIndoorLocator.mIsLocating) {
					// A 100 ms loop that only logs.
					sendEmptyMessageDelayed(1218, 100L);
				}
				break;
			default:
				break;
			}
		} catch (Throwable localThrowable) {
			DebugLog.logException(localThrowable);
		}
	}
}
