/*
 * Turns download-thread messages for a refresh started by DataLoader.refreshData into
 * DataLoadListener calls. Unlike DataLoadHandler, it does not load the key's JSON on success. It
 * only records the key in loadedKeys, so later loadData calls take the cached path.
 */
package com.velsanix.map.interfaces;

import android.os.Handler;
import android.os.Message;

import com.velsanix.foundation.utils.AppConfig;

class CachedDataHandler extends Handler {
   final DataLoader loader;
   final String key;
   final DataLoadListener listener;

   CachedDataHandler(DataLoader loader, String key, DataLoadListener listener) {
      this.loader = loader;
      this.key = key;
      this.listener = listener;
   }

   @Override
   public void handleMessage(Message msg) {
      int state = msg.what;
      if (state == AppConfig.STATE_IDLE) {
         this.loader.loadedKeys.put(this.key, this.key);
         this.listener.onDataLoadedSucceed();
      } else if (state == AppConfig.STATUS_DONE) {
         // For this state msg.obj must hold an Integer, which is unboxed for the callback.
         this.listener.onDataLoadedProgressUpdate((Integer)msg.obj);
      } else if (state == AppConfig.UNSET_STATE) {
         this.listener.onDataLoadedFailed();
      } else {
         this.listener.onDataLoadStateChanged(state);
      }

   }
}
