package com.velsanix.location.download;

import java.util.HashMap;

/**
 * Fingerprint state of one building and radio: the version on the server and on the device, the
 * scene id, and the download state of every MAC of the building's list.
 */
class BuildingFinger {
    final DownloadManager owner;
    HashMap<String, DownloadStatus> downloadStatusMap = new HashMap<>();
    DownloadStatus versionStatus = DownloadStatus.NotDownload;
    DownloadStatus fingerStatus = DownloadStatus.NotDownload;
    int serverVersion = 0;
    int clientVersion = 0;
    int sceneId = 0;
    /** True once the stored state was read from the native storage. */
    boolean loaded = false;

    BuildingFinger(DownloadManager owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "BuildingFinger{versionStatus=" + versionStatus + ", fingerStatus=" + fingerStatus + ", serverVersion="
                + serverVersion + ", clientVersion=" + clientVersion + ", sceneId=" + sceneId + ", macs="
                + downloadStatusMap.size() + ", loaded=" + loaded + "}";
    }
}
