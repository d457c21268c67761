package com.velsanix.location.download;

import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.entity.BleDeviceRecord;
import com.velsanix.location.entity.MacInfoList;

/**
 * Addresses of the fingerprint server, under MapConfigManager's fingerServerUrl: "version" answers
 * the building's MAC list and version, "finger" the fingerprints of the given MACs.
 */
class DownloadUrls {

    static String build(String bid, boolean isWifi, int serverVersion) {
        return MapConfigManager.getInstance().getFingerServerUrl() + "version?bid=" + bid + "&type="
                + (isWifi ? "wifi" : "ble") + "&version=" + serverVersion;
    }

    static String build(String bid, boolean isWifi, MacInfoList macs) {
        StringBuilder list = new StringBuilder();
        for (BleDeviceRecord record : macs.records) {
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(record.mac);
        }
        return MapConfigManager.getInstance().getFingerServerUrl() + "finger?bid=" + bid + "&type="
                + (isWifi ? "wifi" : "ble") + "&macs=" + list;
    }
}
