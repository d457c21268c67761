package com.velsanix.location.download;

import android.os.Handler;

import com.velsanix.location.constant.NetworkType;
import com.velsanix.location.entity.MacInfoList;

/**
 * One step chain of a fingerprint download. A new task starts with CHECKVERSION at LOW priority.
 */
class DownloadTask {
    final DownloadManager owner;
    Priority priority = Priority.LOW;
    WorkType workType = WorkType.CHECKVERSION;
    WorkType originWorkType = WorkType.CHECKVERSION;
    String buildingId;
    NetworkType fingerType;
    /** Allowed network, see NetworkUtils.ALLOW_ANY and ALLOW_WIFI_ONLY. */
    int network;
    /** Receives the results (600, 601, 602, 603, 1604, 1605, 509). */
    Handler handler;
    BuildingFinger buildingFinger;
    ResponseType responseType = ResponseType.RESPONSE_NONE;
    byte[] data;
    String configKey;
    String url;
    MacInfoList macInfos;
    int retryCount = 0;

    DownloadTask(DownloadManager owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "DownloadTask{buildingId=" + buildingId + ", fingerType=" + fingerType + ", workType=" + workType
                + ", originWorkType=" + originWorkType + ", priority=" + priority + ", network=" + network
                + ", retryCount=" + retryCount + ", url=" + url + "}";
    }
}
