package com.velsanix.location.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.MapHost;
import com.velsanix.location.constant.Configuration;
import com.velsanix.location.constant.NetworkType;
import com.velsanix.location.entity.BleDeviceRecord;
import com.velsanix.location.entity.MacInfoList;
import com.velsanix.location.locator.JNIWrapper;
import com.velsanix.map.interfaces.DataLoadListener;
import com.velsanix.map.interfaces.DataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Map data and fingerprints of a station from the map stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapDataDownloadTest {
    static final String STATION = "B000A11DAN";

    /** The map's DataLoader downloads the station's signed archive, checks it and loads io_navi.json. */
    @Test
    public void mapDataIsDownloadedInstalledAndLoaded() {
        MapHost.start();
        Load load = new Load();
        DataLoader.getInstance().loadData(STATION, load);
        // Polls until either listener callback has set done; success is checked afterwards through
        // succeeded.
        MapHost.waitFor(() -> load.done);

        assertTrue(load.succeeded);
        // The name and the two floors come from the station's loaded data, and io_navi.json must
        // exist unpacked under dataDir.
        assertEquals("北京南站", MapConfig.getInstance().name);
        assertEquals(2, MapConfig.getInstance().floorsByName.size());
        assertTrue(new File(MapConfigManager.getInstance().dataDir + STATION + "/io_navi.json").exists());
    }

    /**
     * DownloadManager fetches the station's Wi-Fi and BLE MAC lists and their fingerprints; the
     * version is stored, and a scan of listed access points then counts as downloaded.
     */
    @Test
    public void fingerprintsAreDownloadedForBothRadios() {
        MapHost.start();
        List<int[]> results = new ArrayList<>();
        // Each message is kept as {what, arg1, arg2}; has matches arg2 as the radio and reads arg1
        // as a DownloadResult ordinal.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(new int[] {msg.what, msg.arg1, msg.arg2});
            }
        };
        DownloadManager manager = DownloadManager.getInstance();
        // The manager is initialized with a default Configuration before any download is asked of
        // it.
        manager.init(new Configuration.Builder(RuntimeEnvironment.getApplication()).build());
        manager.downloadBuilding(STATION, 0, handler);
        // Waits for code 602 once with arg2 1 and once with arg2 2, one per radio.
        MapHost.waitFor(() -> has(results, 602, 1) && has(results, 602, 2));

        // The stored record is read as big-endian ints, ByteBuffer's default order: the first must
        // be the server version 5 and the fourth the count 6, with the two between skipped.
        ByteBuffer stored = ByteBuffer.wrap(JNIWrapper.jniLoadFingerVersion(2, STATION));
        assertEquals(5, stored.getInt());
        stored.getInt();
        stored.getInt();
        assertEquals(6, stored.getInt());

        // Three access points of the station's Wi-Fi list, given with lower-case MACs.
        List<BleDeviceRecord> scan = Arrays.asList(new BleDeviceRecord("0c:da:41:10:00:01", -44),
                new BleDeviceRecord("0c:da:41:10:00:02", -60), new BleDeviceRecord("0c:da:41:10:00:03", -77));
        manager.downloadMacs(STATION, NetworkType.WIFI, new MacInfoList(0, 0, scan), handler);
        // After a 1605 with arg2 2 arrives, every 1605 recorded so far must carry
        // DownloadResult.OK in arg1.
        MapHost.waitFor(() -> has(results, 1605, 2));
        for (int[] r : results) {
            if (r[0] == 1605) {
                assertEquals(DownloadResult.OK.ordinal(), r[1]);
            }
        }
    }

    /**
     * True once any recorded message has both the given what and the given arg2.
     */
    private static boolean has(List<int[]> results, int what, int radio) {
        for (int[] r : results) {
            if (r[0] == what && r[2] == radio) {
                return true;
            }
        }
        return false;
    }

    /**
     * done turns true on either outcome, succeeded only on success; tests read both by polling.
     */
    static class Load implements DataLoadListener {
        boolean done = false;
        boolean succeeded = false;

        @Override public void onDataLoadedSucceed() { done = true; succeeded = true; }
        @Override public void onDataLoadedFailed() { done = true; }
        @Override public void onDataLoadStateChanged(int state) { }
        @Override public void onDataLoadedProgressUpdate(int progress) { }
    }
}
