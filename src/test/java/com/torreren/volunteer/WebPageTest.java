/*
 * Checks the daily exam page reached from the home tile and the JavaScript bridge it installs.
 * After login the tile opens WebViewActivity with the saved token in its URL. The bridge object
 * registered as "android" is then called from Java to raise a toast and to send text, image and
 * link shares. Each share must start WeChat's entry screen with the expected extras. Link handling
 * and the Back key are checked last.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.torreren.volunteer.activity.WebViewActivity;
import com.torreren.volunteer.utils.AndroidtoJs;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/** Web pages and the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        Screens.freshServer();
    }

    /** The daily exam tile opens its page (token in the URL, no title, Back leaves) with the bridge "android"; other sites open in the browser. */
    @Test
    public void dailyExamPageWithTheBridge() throws Exception {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        String token = SharedPreferencesUtils.getValue(app, "user", "token", "");
        Screens.forgetStarted();
        home.findViewById(R.id.ks_daily_rl).performClick();
        Activity page = Screens.next(home);
        assertEquals(WebViewActivity.class, page.getClass());
        WebView web = page.findViewById(R.id.webview);
        // The URL ends with the token saved at login under "user"/"token", tying the page to the
        // logged-in account.
        assertEquals("https://exam.example/volunterrExam/dailyExam?token=" + token, shadowOf(web).getLastLoadedUrl());
        assertFalse(page.findViewById(R.id.title_layout).isShown());

        // The bridge is looked up on the WebView shadow by its JavaScript name and called
        // directly, as page script would call it.
        AndroidtoJs bridge = (AndroidtoJs) shadowOf(web).getJavascriptInterface("android");
        bridge.toast("答题已提交");
        assertEquals("答题已提交", ShadowToast.getTextOfLatestToast());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // The log is emptied here so the count below sees only what the three share calls write.
        ShadowLog.clear();
        bridge.wxShareText("我参加了每日答题", 1);
        Bundle text = sentToWeChat(page);
        assertEquals("我参加了每日答题", text.getString("_wxtextobject_text"));
        // Bridge scene 1 must map to the SDK's chat session scene, and scene 2 below to the
        // timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.getInt("_wxapi_sendmessagetowx_req_scene"));
        // The image arrives as a base64 data URL of a 20×20 PNG and must reach the request as
        // image bytes.
        bridge.wxShareImage("data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()), 2);
        Bundle image = sentToWeChat(page);
        assertNotNull(image.getByteArray("_wximageobject_imageData"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, image.getInt("_wxapi_sendmessagetowx_req_scene"));
        bridge.wxShareLink("https://exam.example/share", "每日答题", "一起来答题", 1);
        Bundle link = sentToWeChat(page);
        assertEquals("https://exam.example/share", link.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("每日答题", link.getString("_wxobject_title"));
        // The link share carries thumbnail bytes even though the bridge call passes no image.
        assertNotNull(link.getByteArray("_wxobject_thumbdata"));
        int missing = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            missing += item.msg.startsWith("getTokenFromWX , token is null") ? 1 : 0;
        }
        // Each of the three sends logs one null-token line under the SDK's tag, so exactly three
        // are expected.
        assertEquals(3, missing);

        // A link on the exam site opens in the page; one to another site opens in the browser.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://exam.example/volunterrExam/rank");
        assertEquals("https://exam.example/volunterrExam/rank", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/today");
        // For a link to another host the last loaded URL stays on the rank page, and an
        // ACTION_VIEW intent for the link is started instead.
        assertEquals("https://exam.example/volunterrExam/rank", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/today", browser.getDataString());

        shadowOf(web).pushEntryToHistory("https://exam.example/volunterrExam/next");
        // Back finishes the page even with a history entry pushed, so it does not step back
        // through the web history.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /** The extras of the request the WeChat SDK handed to WeChat's entry screen. */
    private static Bundle sentToWeChat(Activity page) {
        // Each call consumes the page's next started intent, in order, and requires it to target
        // WeChat's entry activity.
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity"), sent.getComponent());
        return sent.getExtras();
    }
}
