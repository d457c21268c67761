/*
 * Turns download-thread messages for a first-time load from DataLoader.requestData into listener
 * calls. On success it loads the key's io_navi.json into MapConfig, records the key in loadedKeys,
 * reports success, and then also reports the state change. Progress and failure return early, and
 * other states only report a state change.
 */
package com.velsanix.map.interfaces;

import android.os.Handler;
import android.os.Message;

import com.velsanix.foundation.utils.AppConfig;

class DataLoadHandler extends Handler {
   final DataLoader loader;
   final String key;
   final DataLoadListener listener;

   DataLoadHandler(DataLoader loader, String key, DataLoadListener listener) {
      this.loader = loader;
      this.key = key;
      this.listener = listener;
   }

   @Override
   public void handleMessage(Message msg) {
      int state = msg.what;
      if (state == AppConfig.STATE_IDLE) {
         this.loader.loadNaviJson(this.key);
         this.loader.loadedKeys.put(this.key, this.key);
         this.listener.onDataLoadedSucceed();
      } else if (state == AppConfig.STATUS_DONE) {
         this.listener.onDataLoadedProgressUpdate((Integer)msg.obj);
         return;
      } else if (state == AppConfig.UNSET_STATE) {
         this.listener.onDataLoadedFailed();
         return;
      }

      this.listener.onDataLoadStateChanged(state);
   }
}
