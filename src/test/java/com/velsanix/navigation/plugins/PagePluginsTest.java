package com.velsanix.navigation.plugins;

import static com.evvavio.api.MapScreens.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.evvavio.api.Capture;
import com.evvavio.api.DXMapActivity;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.MapPage;
import com.evvavio.api.MapScreens;
import com.evvavio.api.RecordingWebView;
import com.evvavio.mapstate.MapScanState;
import com.evvavio.mapstate.SearchPageState;
import com.evvavio.mapstate.VoiceSearchState;

import com.velsanix.location.MapHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;


/** A web page of the map and the native plugins it calls (JSBridge, PowerManagement, SpeakNative, SystemVolume). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PagePluginsTest {
    private Capture tts;

    @Before
    public void setUp() {
        MapScreens.server();
        tts = new Capture("ID3");
        System.setProperty("MapConfigManager.dxttsServerUrl", tts.url("/tts?"));
    }

    @After
    public void tearDown() {
        tts.stop();
        System.clearProperty("MapConfigManager.dxttsServerUrl");
    }

    @Test
    public void searchPageAndItsPlugins() throws Exception {
        DXMapActivity activity = MapScreens.launch();
        // The browse page's search box opens the web search page with the search's settings.
        MapScreens.tap((View) textView(activity.getWindow().getDecorView(), "输入要查询位置").getParent());
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof SearchPageState);
        MapPage search = MapPage.find(activity, "map/searchPage.html");
        assertTrue(search.url(), search.url().contains("method=openSearchPage") && search.url().contains("arealType=outdoor")
                && search.url().contains("token=loc-demo-key"));
        search.open();

        // JSBridge: a message of the page runs in the current state (voice search pushed) ...
        search.post("openVoiceSearch", new JSONObject());
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof VoiceSearchState);
        MapPage voice = MapPage.find(activity, "map/voiceSearchPage.html").open();
        // ... and a page's answer to its state (here: cancelled) closes it.
        voice.invokeCallback("voiceSearchCallback", new JSONObject().put("retVal", "CANCEL"));
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof SearchPageState);
        // encode/decode, signatures and the building list the map holds.
        String encoded = (String) search.answers(search.exec("JSBridge", "encode", "北京南站", "0123456789abcdef")).get(0);
        assertEquals("北京南站", search.answers(search.exec("JSBridge", "decode", encoded, "0123456789abcdef")).get(0));
        JSONObject signed = (JSONObject) search.answers(search.exec("JSBridge", "signatureRequest", "get", "a%3D1", "0")).get(0);
        assertFalse(signed.getString("signature").isEmpty());
        assertTrue(((JSONObject) search.answers(search.exec("JSBridge", "getBuildingListDataByNative")).get(0)).has("result"));
        assertEquals("No plugin Compass", search.answers(search.exec("Compass", "heading")).get(0));

        // PowerManagement: one wake lock at a time.
        search.exec("PowerManagement", "acquire", true);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The lock is let go while the map is in the background.
        MapScreens.controller().pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        MapScreens.controller().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("WakeLock already active - release first", search.answers(search.exec("PowerManagement", "acquire")).get(0));
        search.exec("PowerManagement", "release");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // SystemVolume and SpeakNative: the music volume as a ratio and a percentage, silence.
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        search.exec("SystemVolume", "setSystemVolume", 0.5);
        assertEquals((int) (max * 0.5), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((int) ((float) (int) (max * 0.5) / max * 100), search.answers(search.exec("SpeakNative", "init")).get(0));
        search.exec("SpeakNative", "silence", new JSONObject().put("silence", true));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A spoken prompt is fetched from the speech server.
        search.exec("SpeakNative", "speak", new JSONObject().put("text", "前方右转"));
        MapHost.waitFor(() -> !tts.requests.isEmpty());
        assertTrue(tts.requests.toString(), tts.requests.get(0).contains("text=%E5%89%8D%E6%96%B9%E5%8F%B3%E8%BD%AC"));

        // A kept-alive page is asked before it closes (goBack) and goes when it agrees.
        search.invokeCallback("searchPageCallback", new JSONObject().put("retVal", "CANCEL"));
        assertEquals("goBack", last(search.methods()));
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof SearchPageState);
        search.invokeCallback("goBackCallback", new JSONObject());
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof MapScanState);
    }

    static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = textView(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
