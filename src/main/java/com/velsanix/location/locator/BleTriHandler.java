/*
 * Dispatches messages on a looper to a BleTriLocator that is held only through a weak reference. A
 * message is dropped if the locator has been collected, is disabled or is not locating. Otherwise
 * codes 714 through 721 are first handed to the outer handlers, and the switch then sends scan,
 * step, timer and offline-result messages to the locator's callbacks. Code 1200 reposts itself
 * every 2000 ms while the locator is locating, and asks for a locate only once a scan has been
 * seen.
 */
package com.velsanix.location.locator;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velsanix.location.entity.BearingEvent;
import com.velsanix.location.entity.MacInfoList;
import com.velsanix.location.entity.SpeedEvent;
import com.velsanix.location.util.HandlerUtils;
import com.velsanix.foundation.utils.DebugLog;

import java.lang.ref.WeakReference;

class BleTriHandler extends Handler{
	final BleTriLocator owner;
	/**
	 * Weak, so a queued or delayed message does not keep the locator alive; handleMessage reaches
	 * the locator only through this reference.
	 */
	private final WeakReference ownerRef;

	public BleTriHandler(BleTriLocator paramIndoorLocator1, Looper looper, BleTriLocator paramIndoorLocator2) {
		super(looper);
		this.owner = paramIndoorLocator1;
		this.ownerRef = new WeakReference(paramIndoorLocator2);
	}

	@Override
	public void handleMessage(Message paramMessage) {
		BleTriLocator localIndoorLocator = (BleTriLocator) ownerRef.get();
		if ((localIndoorLocator == null) || (localIndoorLocator.disabled)) {
			return;
		}
		if (!localIndoorLocator.mIsLocating) {
			DebugLog.log("OnlineLocation is not running, can't process any message!please start locating");
			return;
		}
		try {
			// The range check is separate from the switch: code 714, for example, is handed out
			// here and then falls to the default case.
			if ((paramMessage.what >= 714) && (paramMessage.what <= 721)) {
				HandlerUtils.sendEmptyMessage(localIndoorLocator.mOutterHandlers, paramMessage.what);
			}
			int i = paramMessage.what;

			switch (i) {
			case 214:
				localIndoorLocator.onScanMessage(paramMessage);
				break;
			case 503:
			case 506:
				DebugLog.log(new StringBuilder().append("WIFI/BLE Scan Error! set HasScan=false").append(paramMessage.what).toString());
				// A scan error clears both the error counter and hasScan, so 1200 ticks stop
				// calling onRequestLocate until hasScan is set again.
				localIndoorLocator.scanErrors = 0;
				localIndoorLocator.hasScan = false;
				HandlerUtils.sendEmptyMessage(localIndoorLocator.mOutterHandlers, paramMessage.what);
				break;
			case 212:
				DebugLog.log(new StringBuilder().append("WIFI/BLE Scan Error!").append(paramMessage.what).toString());
				HandlerUtils.sendEmptyMessage(localIndoorLocator.mOutterHandlers, paramMessage.what);
				break;
			case 101:
				BearingEvent stepEvent = (BearingEvent)paramMessage.obj;
				localIndoorLocator.addPedData(stepEvent.step, stepEvent.angle);
				break;
			case 100:
				SpeedEvent speedEvent = (SpeedEvent)paramMessage.obj;
				break;
			case 1150:
				localIndoorLocator.onTimerMessage(paramMessage);
				break;
			case 1200:
				if (localIndoorLocator.mIsLocating) {
					if (!localIndoorLocator.hasScan) {
						DebugLog.log("we have not recived any wifi/ble scan, don't request online locate");
					} else {
						localIndoorLocator.onRequestLocate();
					}
					// Reposted on every tick, even when no scan has arrived, so the timer keeps
					// running until mIsLocating is false.
					sendEmptyMessageDelayed(1200, 2000L);
				}
				break;
			case 1202:
				localIndoorLocator.onOfflineResult((MacInfoList) paramMessage.obj);
				break;
			default:
				break;

			}
		} catch (Throwable localThrowable) {
			DebugLog.logException(localThrowable);
		}
	}
}
