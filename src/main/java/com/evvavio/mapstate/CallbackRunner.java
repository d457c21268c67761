/*
 * Completes a CallbackHandler dispatch after the back navigation. It runs the named callback with
 * the original posted message, then drops it from the owner's map unless the message asks to keep
 * it.
 */
package com.evvavio.mapstate;

import android.util.Log;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;

class CallbackRunner extends MapCommandCallback {

	final CallbackHandler handler;
	final String callbackName;
	final MapCommand message;
	
	CallbackRunner(CallbackHandler handler, String callbackName, MapCommand msg) {
		super();
		this.handler = handler;
		this.callbackName = callbackName;
		this.message = msg;
	}
	
	@Override
	public void run(MapCommand cmd) {
		
		Log.d("EvvaVio_log", "response pageCout:" + MapViewController.getInstance().fragmentStack.size());
		// The callback is looked up again here, so a callback replaced or removed during
		// navigation is the one seen.
		MapCommandCallback callback = handler.owner.callbacks.get(callbackName);
		
		if(callback != null) {
			
			// Runs with the message saved at construction, not with the cmd from the navigation.
			callback.run(message);
			
			String keepCallback = (String)message.get("keepCallback");
			
			// Only the exact string "true" keeps it. Absent, "false" or "TRUE" all remove it, so
			// by default a callback fires once.
			if(!(keepCallback != null && keepCallback.equals("true"))) {
				handler.owner.callbacks.remove(callbackName);
			}
		}
	}
}
