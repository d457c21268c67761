/*
 * Delivers commands posted by MapViewController.onReceiveCommand to its commandListener on this
 * handler's looper. Only what 0 is handled, and commands are dropped while no listener is set.
 */
package com.velsanix.map.interfaces;

import android.os.Handler;
import android.os.Message;

class CommandHandler extends Handler {
   final MapViewController owner;

   CommandHandler(MapViewController owner) {
      this.owner = owner;
   }

   @Override
   public void handleMessage(Message msg) {
      if (msg.what == 0) {
         MapCommand cmd = (MapCommand)msg.obj;
         if (this.owner.commandListener != null) {
            this.owner.commandListener.onReceiveCommand(cmd);
         }
      }

   }
}
