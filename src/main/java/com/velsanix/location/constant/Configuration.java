package com.velsanix.location.constant;

import android.content.Context;

import com.velsanix.foundation.utils.MapConfigManager;

import java.io.File;

/**
 * Settings of one locating run: where the engine's data and the downloaded fingerprints live,
 * how often a fix is passed on, and how fingerprints are fetched.
 */
public class Configuration {
    /** Folder of the native locating data. */
    public String dataPath;
    /** Folder where the native engine keeps the fingerprints; the same folder as dataPath. */
    public String storagePath;
    /** Shortest time between two passed-on fixes, in ms. */
    public long locateInterval = 1000;
    /** Share, in percent, of a scan's known MACs that must be downloaded to count as complete. */
    public float partialRatio = 80f;
    public SegmentSize segmentSize = SegmentSize.SMALL_SEGMENT;
    public IndoorMode mode = IndoorMode.AUTO;
    public NetworkType networkType = NetworkType.WIFI;

    Configuration() {
    }

    public String describe() {
        return "Configuration{dataPath=" + dataPath + ", storagePath=" + storagePath + ", locateInterval="
                + locateInterval + ", partialRatio=" + partialRatio + ", segmentSize=" + segmentSize + ", mode="
                + mode + ", networkType=" + networkType + "}";
    }

    /** The key the fingerprint requests are made for: the app key of the map server. */
    public String getKey() {
        return MapConfigManager.getInstance().getAppKey();
    }

    public static class Builder {
        private final Configuration configuration = new Configuration();

        /** The locating path defaults to "IndoorLocating" in the app's files directory. */
        public Builder(Context context) {
            configuration.dataPath = context.getFilesDir().getAbsolutePath() + File.separator + "IndoorLocating";
        }

        public Builder setLocatingPath(String path) {
            configuration.dataPath = path;
            return this;
        }

        public Builder setMode(IndoorMode mode) {
            configuration.mode = mode;
            return this;
        }

        public Builder setNetworkType(NetworkType networkType) {
            configuration.networkType = networkType;
            return this;
        }

        public Configuration build() {
            configuration.storagePath = configuration.dataPath;
            return configuration;
        }
    }
}
