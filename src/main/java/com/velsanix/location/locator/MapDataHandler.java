/*
 * Reacts to the map-data fetch started by OfflineLocator.switchMapData. On STATE_IDLE it loads
 * location.json from mapDataDir + dataKey + "/location/" + bdid + "/"; e.g. key "k" and bdid "B1"
 * give mapDataDir + "k/location/B1/location.json". bdid is read when the message arrives, not when
 * the handler is created.
 */
package com.velsanix.location.locator;

import android.os.Handler;
import android.os.Message;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.location.api.LocationConfig;

class MapDataHandler extends Handler
{
  final String dataKey;
  final OfflineLocator owner;

  MapDataHandler(OfflineLocator paramIndoorLocator, String dataKey) {
    this.owner = paramIndoorLocator;
    this.dataKey = dataKey;
  }

  @Override
  public void handleMessage(Message msg)
  {
    if (msg.what == AppConfig.STATE_IDLE) {
    	String mapDir = dataKey + "/location/" + this.owner.bdid + "/";
    	String mapPath = this.owner.mapDataDir + mapDir;
    	LocationConfig.getInstance().loadConfig(mapPath + "location.json");
    }
    else {
      int i = AppConfig.STATUS_DONE;
    }
  }
}
