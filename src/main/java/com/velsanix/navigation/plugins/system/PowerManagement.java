/*
 * Cordova plugin that lets JavaScript hold or drop a screen wake lock. execute maps acquire,
 * release and setReleaseOnPause to results sent back on the callback. There is a single wakeLock
 * field, so only one lock exists at a time, and a lock must be released before acquire can succeed
 * again. When releaseOnPause is true, onPause releases the held lock and onResume acquires the
 * same object again.
 */
package com.velsanix.navigation.plugins.system;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.velsanix.wktinterface.CallbackContext;
import com.velsanix.wktinterface.CordovaInterface;
import com.velsanix.wktinterface.CordovaPlugin;
import com.velsanix.wktinterface.CordovaWebView;
import com.velsanix.wktinterface.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

public class PowerManagement extends CordovaPlugin {
	
	private PowerManager.WakeLock wakeLock = null;
    private PowerManager powerManager = null;
    /**
     * Defaults to true, so a held lock is dropped whenever the activity pauses.
     */
    private boolean releaseOnPause = true;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		PluginResult result = null;
		Log.d("PowerManagementPlugin", "Plugin execute called - " + this.toString());
		Log.d("PowerManagementPlugin", "Action is " + action);
		try {
	        if (action.equals("acquire")) {
	        	// When argument 0 is true a dim-screen lock is used; when it is missing or false a
	        	// full wake lock is used.
	        	if (args.length() > 0 && args.getBoolean(0)) {
	        		Log.d("PowerManagementPlugin", "Only dim lock");
	        		result = acquire(PowerManager.SCREEN_DIM_WAKE_LOCK);
	        	} else {
	        		result = acquire(PowerManager.FULL_WAKE_LOCK);
	        	}
	        } else if (action.equals("release")) {
	            result = release();
	        } else if (action.equals("setReleaseOnPause")) {
	        	try {
	        		releaseOnPause = args.getBoolean(0);
	        		result = new PluginResult(PluginResult.Status.OK);
	        	} catch (Exception e) {
	        		result = new PluginResult(PluginResult.Status.ERROR, "Could not set releaseOnPause");
	        	}
	        } else {
	            result = null;
	        }
	    } catch (JSONException e) {
	        // JSON errors from reading the arguments become a JSON_EXCEPTION result.
	        result = new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage());
	    }
	    callbackContext.sendPluginResult(result);
	    return true;
	}
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// initialize must run before acquire, which creates locks through this manager.
		powerManager = (PowerManager) cordova.getActivity().getSystemService(Context.POWER_SERVICE);
	}
	
	@Override
	public void onPause(boolean multitasking) {
		if (releaseOnPause && wakeLock != null) {
			wakeLock.release();
		}
		super.onPause(multitasking);
	}
	
	@Override
	public void onResume(boolean multitasking) {
		if (releaseOnPause && wakeLock != null) {
			wakeLock.acquire();
		}
		super.onResume(multitasking);
	}
	
	/**
	 * A second release finds wakeLock null and reports that no lock is active; if the release call
	 * throws, the field is still cleared.
	 */
	private PluginResult release() {
		PluginResult result = null;
        if (wakeLock != null) {
        	try {
        		wakeLock.release();
        		result = new PluginResult(PluginResult.Status.OK, "OK");
        	} catch (Exception e) {
        		result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION, "WakeLock already released");
        	}
        	wakeLock = null;
        } else {
        	result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION, "No WakeLock active - acquire first");
        }
		return result;
	}

	private PluginResult acquire(int level) {
		PluginResult result;
		if (wakeLock == null) {
			// A fresh lock is created at the requested level each time acquire runs with no lock
			// held.
			wakeLock = powerManager.newWakeLock(level, "PowerManagementPlugin");
		    try {
		    	wakeLock.acquire();
		    	result = new PluginResult(PluginResult.Status.OK);
		    } catch (Exception e) {
		    	// On failure the field is reset so that a later acquire can try again.
		    	wakeLock = null;
	    		result = new PluginResult(PluginResult.Status.ERROR, "Can't acquire wake-lock - check your permissions!");
		    }
		} else {
			result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION, "WakeLock already active - release first");
		}
		return result;
	}
}
