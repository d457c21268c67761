package com.velsanix.location.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.SignUtils;
import com.velsanix.location.MapHost;
import com.velsanix.location.constant.NetworkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** DownloadManager's checks of the fingerprint server's binary replies. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintChecksTest {
    private static final String STATION = MapDataDownloadTest.STATION;

    /**
     * A MAC-list reply is taken only for the building and radio it was asked for and only when it
     * arrived whole; it lists the building's MACs as not yet downloaded.
     */
    @Test
    public void versionReplyMustMatchBuildingRadioAndLength() throws Exception {
        MapHost.start();
        byte[] reply = get("version?bid=" + STATION + "&type=wifi&version=0");

        DownloadTask ok = task(STATION, NetworkType.WIFI, reply);
        assertEquals(DownloadResult.OK, DownloadManager.getInstance().decodeVersion(ok));
        assertEquals(5, ok.buildingFinger.serverVersion);
        assertEquals(6, ok.buildingFinger.downloadStatusMap.size());
        assertEquals(DownloadStatus.NotDownload, ok.buildingFinger.downloadStatusMap.get("0C:DA:41:10:00:01"));

        DownloadTask otherBuilding = task("B000A00001", NetworkType.WIFI, reply);
        DownloadTask otherRadio = task(STATION, NetworkType.BLE, reply);
        DownloadTask cut = task(STATION, NetworkType.WIFI, reply);
        cut.responseType = ResponseType.RESPONSE_PART;
        for (DownloadTask bad : new DownloadTask[] {otherBuilding, otherRadio, cut}) {
            assertEquals(DownloadResult.ERROR, DownloadManager.getInstance().decodeVersion(bad));
            assertEquals(DownloadStatus.DownloadError, bad.buildingFinger.versionStatus);
        }
    }

    /** Of a fingerprint reply cut short, only the complete entries count and are kept for saving. */
    @Test
    public void fingerReplyKeepsOnlyCompleteEntries() throws Exception {
        MapHost.start();
        byte[] whole = get("finger?bid=" + STATION + "&type=wifi&macs=0C:DA:41:10:00:01,0C:DA:41:10:00:02");
        DownloadTask task = task(STATION, NetworkType.WIFI, Arrays.copyOf(whole, whole.length - 3));
        task.buildingFinger.versionStatus = DownloadStatus.Downloaded;
        task.buildingFinger.fingerStatus = DownloadStatus.Downloading;

        assertEquals(DownloadResult.OK, DownloadManager.getInstance().decodeFingerData(task));
        assertEquals(DownloadStatus.Downloaded, task.buildingFinger.downloadStatusMap.get("0C:DA:41:10:00:01"));
        assertNull(task.buildingFinger.downloadStatusMap.get("0C:DA:41:10:00:02"));
        // The kept span starts after the 22-byte head and ends where the second entry begins.
        assertArrayEquals(Arrays.copyOfRange(whole, 22, 22 + task.data.length), task.data);
        assertEquals("0C:DA:41:10:00:02", new String(whole, 22 + task.data.length + 1, 17));
    }

    private static DownloadTask task(String bid, NetworkType type, byte[] data) {
        DownloadTask task = new DownloadTask(DownloadManager.getInstance());
        task.buildingId = bid;
        task.fingerType = type;
        task.data = data;
        task.responseType = ResponseType.RESPONSE_ALL;
        task.buildingFinger = new BuildingFinger(DownloadManager.getInstance());
        task.buildingFinger.versionStatus = DownloadStatus.Downloading;
        return task;
    }

    /** What the app's HTTP thread does: a signed GET under the fingerprint server. */
    private static byte[] get(String path) throws Exception {
        String url = SignUtils.signRequest(MapConfigManager.getInstance().getFingerServerUrl() + path, "get", "");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
