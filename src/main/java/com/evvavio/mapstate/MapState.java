package com.evvavio.mapstate;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.velsanix.location.api.LocationState;
import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.TripMode;
import com.evvavio.api.DXMapApi;
import com.evvavio.maproute.RouteUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for the map's states, each paired with web pages opened through MapViewController. A state
 * keeps named callbacks that child states invoke by posting commands. CallbackHandler delivers
 * those commands after a back navigation, and CallbackRunner runs the callback and usually removes
 * it. onMessage handles shared navigation commands; subclasses override the lifecycle hooks and
 * intercept their own commands before delegating here.
 */
public class MapState {

	public String stateName = "MapStateClass";
	public MapType mapType;
	public TripMode tripMode = TripMode.TripModeTypeIndoor;
	
	protected boolean dirty = false;
	/**
	 * The index is a MapType code; getCurrentPageName reads the entry for the current mapType.
	 */
	protected ArrayList<String> pageNames = new PageNameList(this);
	
	/**
	 * Keyed by callback name; registering a name again replaces the earlier callback.
	 */
	protected HashMap<String, MapCommandCallback> callbacks = new HashMap<String, MapCommandCallback>();
	
	public void init() {

	}
	
	public void updateLocation(LocationState state) {
		MapViewController.getInstance().updateLocation(state);
	}
	
	public void onEnter(MapCommand cmd) {
		
	}
	
	public void setMapType(MapType type) {
		this.mapType = type;
	}
	
	public void registerCallback(String name, MapCommandCallback callback) {
		callbacks.put(name, callback);
	}
	
	public void setPageNames(ArrayList<String> names) {
		this.pageNames = names;
		// Replacing the names also resets the map to indoor, so the indoor entry is the one read
		// next.
		this.mapType = MapType.DXMapTypeIndoor;
	}
	
	public void openPage(boolean forceGoBack, MapCommandCallback callback) {
		MapViewController.getInstance().popPage(forceGoBack, callback);
	}
	
	public void onResume() {
		
	}
	
	public void onMessage(MapCommand msg) {

		// A command matching none of the three branches is ignored.
		if(msg.command.equals("goBackToState")) {
			
			Object obj = msg.get("forceGoBack");
			if(obj != null) {
				// read but not used when going back to a named state
				boolean forceGoBack = (Boolean)obj;
			}
			
			obj = msg.get("state");
			// Without a target state the command is dropped.
			if(obj == null) {
				return;
			}
			
			String state = (String)obj;
			DXMapApi.getInstance().goBackToState(state);
			
			return;
		} else if(msg.command.equals("goBack")) {
			
			Object obj = msg.get("forceGoBack");
			// Defaults to false when the message carries no flag.
			boolean forceGoBack = (obj == null) ? false : (Boolean)obj;
			
			DXMapApi.getInstance().goBack(forceGoBack, null);
		} else if(msg.command.equals("takeToThere")) {
			
			// Route parameters and trip mode are settled before the route state is pushed, so that
			// state enters with them in place.
			MapViewController.getInstance().applyRouteParams(msg);
			MapViewController.getInstance().resolveTripMode();
			
			String routeState = "MapStateRoute";
			DXMapApi api = DXMapApi.getInstance();
			api.pushMapState(routeState, msg);
			
			return;
			
		}
		
	}
	
	public void onPause() {
		
	}
	
	public void onHide() {
		
	}
	
	public void runInPage(MapCommand cmd) {
		cmd.put("methodType", "runInPage");
		MapViewController.getInstance().dispatchCommand(cmd);
	}
	
	public void markDirty() {
		dirty = true;
	}
	
	public void postMessage(MapCommand cmd) {
		
		// Each call creates a new Handler bound to the calling thread's Looper. Delivery therefore
		// happens on a later turn of that loop, never inside this call. The calling thread must
		// have a Looper, or the Handler constructor throws.
		Handler cbHandler = new CallbackHandler(this);
		// what is 0; CallbackHandler reads only obj.
		Message reply = cbHandler.obtainMessage(0, cmd);
		reply.sendToTarget();
	}
	
	public void flushDirty() {
		
		// The flag ends false either way; clearDirty is the public hook a subclass can override to
		// act on a pending change.
		if(dirty) {
			clearDirty();
		}
		
		dirty = false;
	}
	
	public void clearDirty() {
		dirty = false;
	}
	
	public String getCurrentPageName() {
		// Needs mapType set. Its code indexes pageNames, so it must be below the list size, which
		// is two entries by default.
		return pageNames.get(mapType.getCode());
	}
	
	public Fragment getFragment() {
		return null;
	}
	
	public void onRefresh() {

	}

	
	public RouteUpdateListener getRouteOverlay() {
		return null;
	}
	
	protected void checkVolume() {
		AudioManager audio = (AudioManager)MapViewController.getInstance().activity.getSystemService(
				Context.AUDIO_SERVICE);
		
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int cur = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Percent of the music stream's maximum, truncated. For example, 9 of 15 gives 60 and
		// still warns, while 10 of 15 gives 66 and does not.
		int cur_v = (int)((float)cur / max *100);
		
		if( cur_v <= 60) {
			
			DXMapApi api = DXMapApi.getInstance();
			// The warning is sent through DXMapApi's message-update call with code 0.
			api.nofityMessageUpdate(0, "音量过低,请调高");
		}
	}
}
