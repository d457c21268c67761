package com.velsanix.location.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velsanix.foundation.resource.ResourceManager;
import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.LocationDataManager;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.MapHost;
import com.velsanix.map.interfaces.DataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Properties;

import server.map.MapServer;

/** The checks and install modes the map-data download rests on. */
@RunWith(RobolectricTestRunner.class)
public class MapDataChecksTest {
    private static final String STATION = MapDataDownloadTest.STATION;

    /**
     * An archive whose MD5 does not match its info is deleted and fetched again, three times at
     * most, then refused; the next load gets its three tries again.
     */
    @Test
    public void brokenArchiveIsRetriedThenRefused() {
        MapServer server = MapHost.start();
        server.breakDownloads(STATION, "map", 3);
        MapDataDownloadTest.Load refused = load();
        assertFalse(refused.succeeded);
        assertEquals(3, server.downloads(STATION, "map"));
        assertFalse(new File(MapConfigManager.getInstance().dataDir + STATION + ".zip").exists());
        assertEquals("", MapConfig.getInstance().name);

        server.breakDownloads(STATION, "map", 1);
        assertTrue(load().succeeded);
        assertEquals(5, server.downloads(STATION, "map"));
        assertEquals("北京南站", MapConfig.getInstance().name);
    }

    /**
     * Storage version 1 keeps the unpacked files in the file store only; a later fetch whose info
     * equals the stored one downloads nothing.
     */
    @Test
    public void versionOneKeepsFilesInTheStoreAndSkipsAnUnchangedArchive() {
        MapServer server = MapHost.start();
        Application app = RuntimeEnvironment.getApplication();
        Properties storage = new Properties();
        storage.setProperty("version", "1");
        AppConfig.getInstance().load(storage);
        ResourceManager.getInstance().initialize(app);

        assertTrue(load().succeeded);
        String ioNavi = MapConfigManager.getInstance().dataDir + STATION + "/io_navi.json";
        assertFalse(new File(ioNavi).exists());
        assertTrue(LocationDataManager.getInstance().readText(ioNavi).contains("北京南站"));
        assertEquals("北京南站", MapConfig.getInstance().name);

        MapDataDownloadTest.Load again = new MapDataDownloadTest.Load();
        DataLoader.getInstance().refreshData(STATION, again);
        MapHost.waitFor(() -> again.done);
        assertTrue(again.succeeded);
        assertEquals(1, server.downloads(STATION, "map"));
    }

    private static MapDataDownloadTest.Load load() {
        MapDataDownloadTest.Load load = new MapDataDownloadTest.Load();
        DataLoader.getInstance().loadData(STATION, load);
        MapHost.waitFor(() -> load.done);
        return load;
    }
}
