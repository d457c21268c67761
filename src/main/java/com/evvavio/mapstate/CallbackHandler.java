/*
 * Delivers a command posted by a state and routes it by its "callbackName". A "goBackCallback"
 * hides the owning state and answers the current web page with the fragment stack size. Any other
 * name first gives the registered callback its beforeCallback hook. It then asks DXMapApi to go
 * back, handing over a CallbackRunner that finishes the callback once that navigation completes.
 */
package com.evvavio.mapstate;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.velsanix.map.fragment.DXWebViewController;
import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;

class CallbackHandler extends Handler {

	final MapState owner;
	
	CallbackHandler(MapState owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message reply) {
		
		// reply.obj is the command that postMessage passed to obtainMessage.
		final MapCommand msg = (MapCommand)reply.obj;
		
		final String callbackName = (String)msg.get("callbackName");
		
		MapViewController mapView = MapViewController.getInstance();
		if(callbackName.equals("goBackCallback")) {
			Fragment fragment = mapView.currentFragment;
			if(fragment instanceof DXWebViewController) {
				owner.onHide();
				
				DXWebViewController webPage = (DXWebViewController)fragment;
				MapCommand response = new MapCommand();
				response.put("pageCount", mapView.fragmentStack.size());
				
				Log.d("EvvaVio_log", "response goback pageCout:" + mapView.fragmentStack.size());
				webPage.runCallback(response);
			}			
		} else {
			
			// This only looks the callback up; CallbackRunner removes it later. With no registered
			// callback the back navigation still happens, and the runner finds nothing to run.
			MapCommandCallback callback = owner.callbacks.get(callbackName);
			
			if(callback != null) {
				callback.beforeCallback(msg);
			}
			
			DXMapApi.getInstance().goBack(false, new CallbackRunner(this, callbackName, msg));
		}
	}

}
