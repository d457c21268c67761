/*
 * Cordova plugin that handles speech and volume actions from JavaScript. speak forwards the text
 * to the map view listener's onPageTitleChanged when TTS is enabled in MapConfigManager, and
 * cancel calls onPageHidden. The volume actions read or change the music stream through
 * AudioManager. Each call stores its callback in a field, and only init and getSystemVolume send a
 * result back.
 */
package com.velsanix.navigation.plugins.system;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.wktinterface.CallbackContext;
import com.velsanix.wktinterface.CordovaPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakNative extends CordovaPlugin {
    private CallbackContext callbackContext = null;
    private static boolean slienceFlag = false;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if (action.equals("init")) {
            // Reports the current music volume as a whole percentage of its maximum.
            int systemVolume = this.getSystemVolume();
            this.callbackContext.success(systemVolume);
        } else if(action.equals("speak")){

            if(MapConfigManager.getInstance().isTtsEnabled()){
                JSONObject jsonObject = args.getJSONObject(0);
                String ruleText = jsonObject.getString("text");

                // The text must be under the key text of the first argument; a missing key throws
                // JSONException out of execute.
                MapViewController.getInstance().getViewListener().onPageTitleChanged(ruleText);
            }
        }else if(action.equals("cancel")){

            MapViewController.getInstance().getViewListener().onPageHidden();
        }else if (action.equals("silence")) {
            JSONObject jsonObject = args.getJSONObject(0);
            silence(jsonObject);


        }else if(action.equals("setSystemVolume")) {
            double volume = args.getDouble(0);
            this.setSystemVolume(volume);
        }else if(action.equals("getSystemVolume")){
            int systemVolume = this.getSystemVolume();
            this.callbackContext.success(systemVolume);
        }else {
            return false;
        }
        return true;
    }

    /**
     * 获取系统音量
     */
    public int getSystemVolume(){
        AudioManager audioManager = (AudioManager)this.cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
        float maxVolumeStreamType = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentVolumeStreamType = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Truncates to a whole percentage, e.g. 7 of a maximum of 15 gives 0.4667 and so 46.
        float systemVolume = currentVolumeStreamType / maxVolumeStreamType;

        return (int) (systemVolume*100);
    }

    /**
     * 设置系统音量（此处不改变音量）
     */
    public void setSystemVolume(double volumeRatio){
        AudioManager audioManager = (AudioManager)this.cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 静音/非静音
     */
    public void silence(JSONObject jsonObject){
        AudioManager audioManager = (AudioManager)this.cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
        try {
            // A true silence value sets the music stream to 0. A false value restores it from
            // systemVolume, which is an absolute step rather than a percentage. A missing key
            // throws a JSONException that is only logged.
            if(jsonObject.getBoolean("silence")){
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                slienceFlag = true;
            }else{
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, jsonObject.getInt("systemVolume" ), 0);
                slienceFlag = false;
            }
        } catch (JSONException e) {
            Log.e("speak","silence err");
            e.printStackTrace();
        }
    }


}
