/*
 * Completes setup for a building once it receives the idle state message. It loads the building's
 * location config and builds the locator's Configuration. It then starts the building download and
 * starts the native engine on its secondary hold.
 */
package com.velsanix.location.locator;

import android.os.Handler;
import android.os.Message;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.location.api.LocationConfig;
import com.velsanix.location.constant.Configuration;
import com.velsanix.location.constant.IndoorMode;
import com.velsanix.location.constant.NetworkType;
import com.velsanix.location.download.DownloadManager;
import com.velsanix.location.provider.LocationStatus;

class LocatingHandler extends Handler {

    final IndoorLocator owner;
    final String sceneName;

    LocatingHandler(IndoorLocator loctor, String scene) {
        this.owner = loctor;
        this.sceneName = scene;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == AppConfig.STATE_IDLE) {
            // owner.buildingId is read when the message arrives, not when the handler is built, so
            // a later building change is picked up; sceneName holds the string passed in, which
            // onBuildingChanged supplies as the app key.
            String path = owner.mapDataDir + this.sceneName + "/location/" + this.owner.buildingId + "/";
            LocationConfig.getInstance().loadConfig(path + "location.json");
            Configuration.Builder builder = new Configuration.Builder(this.owner.context);
            builder.setLocatingPath(path + "IndoorLocating");
            builder.setMode(IndoorMode.AUTO);
            builder.setNetworkType(NetworkType.WIFI);
            // Must be in place before offline fixes arrive, since onOfflineResult reads its
            // locateInterval.
            this.owner.configuration = builder.build();
            DownloadManager.getInstance().init(this.owner.configuration);
            DownloadManager.getInstance().downloadBuilding(this.owner.buildingId,0, this.owner.providerListener);
            JNIWrapper.start(this.owner.configuration.dataPath, true);
            JNIWrapper.jniLocStart(this.owner.sceneId, LocationStatus.getInstance().getLocationMode(), true);
        } else if (msg.what == AppConfig.STATUS_DONE) {
        }
    }
}
