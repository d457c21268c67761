/*
 * Loads a key's navigation data and reports through DataLoadListener. loadData reloads
 * io_navi.json at once for keys in loadedKeys. Other keys start a fetch thread whose
 * DataLoadHandler loads the JSON and records the key on success. refreshData always fetches, and
 * its CachedDataHandler records the key without loading the JSON.
 */
package com.velsanix.map.interfaces;

import android.os.Handler;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.DownloadUtils;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class DataLoader {
   public static DataLoader instance;
   /**
    * Works as a set of fetched keys, each mapped to itself; written by both handlers, read by
    * loadData, cleared by finalize.
    */
   protected HashMap<String, String> loadedKeys = new HashMap();

   public static DataLoader getInstance() {
      if (instance == null) {
         instance = new DataLoader();
      }

      return instance;
   }

   /**
    * Loads the key's io_navi.json under the data directory into MapConfig. JSON errors are printed
    * and not reported to the caller.
    */
   final void loadNaviJson(String key) {
      try {
         MapConfig.getInstance().load(MapConfigManager.getInstance().dataDir + key + "/io_navi.json");
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   private void requestData(String key, DataLoadListener listener) {
      // Fully qualified because this package's MapConfig, which supplies the token, differs from
      // the imported foundation MapConfig.
      com.velsanix.map.interfaces.MapConfig manager = com.velsanix.map.interfaces.MapConfig.getInstance();
      Handler DataLoadHandler = new DataLoadHandler(this, key, listener);
      DownloadUtils.startFetchThread(DataLoadHandler, key, manager.getToken());
   }

   public void loadData(String key, DataLoadListener listener) {
      // Cached keys are reported synchronously to the caller, while fetched keys are reported
      // later through the handler's looper.
      if (this.loadedKeys.containsKey(key)) {
         this.loadNaviJson(key);
         if (listener != null) {
            listener.onDataLoadedSucceed();
            listener.onDataLoadStateChanged(AppConfig.STATE_IDLE);
         }
      } else {
         this.requestData(key, listener);
      }

   }

   public void refreshData(String key, DataLoadListener listener) {
      com.velsanix.map.interfaces.MapConfig manager = com.velsanix.map.interfaces.MapConfig.getInstance();
      Handler DataLoadHandler = new CachedDataHandler(this, key, listener);
      DownloadUtils.startFetchThread(DataLoadHandler, key, manager.getToken());
   }

   @Override
   public void finalize() {
      this.loadedKeys.clear();
   }
}
