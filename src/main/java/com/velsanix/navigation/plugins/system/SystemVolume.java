/*
 * Cordova plugin with a single action, setSystemVolume, which sets the music stream to a fraction
 * of its maximum and then reports success; any other action returns false.
 */
package com.velsanix.navigation.plugins.system;

import android.content.Context;
import android.media.AudioManager;

import com.velsanix.wktinterface.CallbackContext;
import com.velsanix.wktinterface.CordovaPlugin;

import org.json.JSONArray;
import org.json.JSONException;

public class SystemVolume extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(action.equals("setSystemVolume")) {
            double volume = args.getDouble(0);
            this.setSystemVolume(volume);
            callbackContext.success();
        }else {
            return false;
        }
        return true;
    }

    public void setSystemVolume(double volumeRatio){
        AudioManager audioManager = (AudioManager)this.cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
        double maxVolumeStreamType = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The ratio is scaled and truncated, e.g. 0.5 with a maximum of 15 gives step 7; the ratio
        // is not clamped here.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolumeStreamType*volumeRatio), 0);
    }
}
