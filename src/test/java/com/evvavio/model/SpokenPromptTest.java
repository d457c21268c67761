package com.evvavio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evvavio.api.DXMapActivity;
import com.evvavio.api.MapPage;
import com.evvavio.api.MapScreens;
import com.evvavio.api.RecordingWebView;
import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.CodecUtils;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.MapHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import server.map.MapServer;

/** A prompt the indoor map speaks is fetched from the TTS server, cached and played; the cache rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class SpokenPromptTest {
    private MapServer server;
    private DXMapActivity activity;

    @Before
    public void setUp() {
        server = MapScreens.server();
        System.setProperty("MapConfigManager.dxttsServerUrl", server.baseUrl() + "/tts?");
        activity = MapScreens.launch();
    }

    @After
    public void tearDown() {
        System.clearProperty("MapConfigManager.dxttsServerUrl");
    }

    @Test
    public void indoorMapSpeaksAPrompt() throws Exception {
        MapScreens.tap(activity.findViewById(999));
        MapPage indoor = MapPage.await(activity, "map/mapPage.html").open();
        indoor.post("mapInitFinished", new JSONObject());
        // The page's page.speak(text): SpeakNative -> VoicePlayer -> TTS download -> SoundPool.
        indoor.exec("SpeakNative", "speak", new JSONObject().put("text", "前方50米右转"));
        File cached = cache("前方50米右转");
        VoicePlayer player = VoicePlayer.getInstance();
        MapHost.waitFor(() -> player.loadedSoundId != 0);
        assertTrue(cached.length() >= 500);
        shadowOf(player.soundPool).notifyPathLoaded(cached.getPath(), true);
        assertTrue(shadowOf(player.soundPool).wasPathPlayed(cached.getPath()));
    }

    @Test
    public void cacheRules() throws Exception {
        VoicePlayer player = VoicePlayer.getInstance();
        // A cached file under 500 bytes is a broken download: fetched again.
        File broken = cache("请直行");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), new byte[100]);
        player.onPageTitleChanged("请直行");
        MapHost.waitFor(() -> player.loadedSoundId != 0);
        assertTrue(broken.length() >= 500);
        // A full cached file plays without the server.
        server.stop();
        int before = player.loadedSoundId;
        player.onPageTitleChanged("请直行");
        assertTrue(player.loadedSoundId != before);
        // A download that fails moves the empty file aside, so the next time fetches again.
        File aside = new File(broken.getParent(), "temp");
        aside.delete();
        player.onPageTitleChanged("到达");
        MapHost.waitFor(aside::exists);
        assertFalse(cache("到达").exists());
        // No prompt is fetched or played while TTS is off.
        Properties off = new Properties();
        off.setProperty("ttsEnabled", "false");
        MapConfigManager.getInstance().load(off);
        before = player.loadedSoundId;
        player.onPageTitleChanged("请直行");
        assertEquals(before, player.loadedSoundId);
    }

    public static File cache(String text) {
        return new File(AppConfig.getInstance().getIndoorNaviDir() + "navi_data/1/" + CodecUtils.hashString(text) + ".mp3");
    }
}
