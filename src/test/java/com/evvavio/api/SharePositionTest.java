/*
 * Drives position sharing through the share page and the local map server. setUp points the share
 * group URL property at the server's /share/ path; the test then taps the share button, reads the
 * page's query, sends the page's createGroup request itself and passes the answer to the page's
 * callback, after which the map is in the sharing state with the group code, the member count and
 * a marker for the user. A friend then joins directly on the server and shows up on the map. Back,
 * confirmed in the dialog, leaves the group and returns the map to the scan state.
 */
package com.evvavio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.evvavio.mapstate.MapScanState;
import com.evvavio.mapstate.SharePositionState;
import com.evvavio.scene.SceneMarker;
import com.evvavio.scene.SceneVisitors;
import com.torreren.volunteer.Screens;
import com.velsanix.location.MapHost;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import server.map.MapServer;

/** Share the position in a group: create it on the share page, a friend joins, members polled, quit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class SharePositionTest {
    /**
     * Kept from setUp because every request the test sends goes to its base URL.
     */
    private MapServer server;

    @Before
    public void setUp() {
        server = MapScreens.server();
        // Set before the map launches; the page's shareServerUrl is checked against it below.
        // tearDown clears it so later tests do not see it.
        System.setProperty("MapConfigManager.sharePositionGroupUrl", server.baseUrl() + "/share/");
    }

    @After
    public void tearDown() {
        System.clearProperty("MapConfigManager.sharePositionGroupUrl");
    }

    @Test
    public void shareInAGroup() throws Exception {
        DXMapActivity activity = MapScreens.launch();
        MapScreens.fix(MapViewController.getInstance().activity, 116.3601, 39.8702);
        // The share button of the browse page opens the share page with the user and the position.
        MapScreens.tap(activity.findViewById(1997));
        MapPage page = MapPage.await(activity, "map/createShareGroup.html").open();
        Map<String, String> q = query(page.url());
        assertEquals(server.baseUrl() + "/share/", q.get("shareServerUrl"));
        assertEquals("116.3601", q.get("lng"));
        // The page creates the group with the server and answers with it.
        q.put("userName", "小王");
        // Only the listed keys are sent, in this order; a key absent from q goes as an empty
        // value.
        JSONObject created = post(q.get("shareServerUrl") + "createGroup", q, "token", "userId", "userName", "lng", "lat", "bdid", "floorId");
        String group = created.getString("groupId");
        // Delivers the server's answer to the app as the page's script would.
        page.invokeCallback("sharePositionCallback", created);
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof SharePositionState);
        assertTrue(Screens.texts(activity).contains("队伍口令 " + group));
        assertTrue(Screens.texts(activity).contains("我的队伍(1人)"));
        SceneManager scene = MapViewController.getInstance().getMapFragment().getLocationManager();
        SceneGroup markers = SceneVisitors.nodeFinder.findNodeByName(scene.getRoot(), "位置共享");
        // Each member's marker is found by user id inside the 位置共享 group.
        SceneMarker me = SceneVisitors.markerFinder.findMarker(scene, markers, q.get("userId"));
        assertEquals(39.8702, me.getPosition().latitude, 1e-6);

        // A friend joins by the code; the next poll (every 5 s) brings the friend's marker and row.
        Map<String, String> friend = new HashMap<>();
        friend.put("token", q.get("token"));
        friend.put("groupId", group);
        friend.put("userId", "friend-1");
        friend.put("userName", "小李");
        friend.put("lng", "116.3620");
        friend.put("lat", "39.8710");
        assertEquals("OK", post(server.baseUrl() + "/share/joinGroup", friend, "token", "groupId", "userId", "userName", "lng", "lat").getString("retVal"));
        MapHost.waitFor(() -> Screens.texts(activity).contains("我的队伍(2人)"));
        SceneMarker other = SceneVisitors.markerFinder.findMarker(scene, markers, "friend-1");
        assertEquals(39.8710, other.getPosition().latitude, 1e-6);
        assertEquals(116.3620, other.getPosition().longitude, 1e-6);
        // The friend's own position report answers with the members; the first is the creator, at
        // the fixed longitude.
        JSONArray seen = post(server.baseUrl() + "/share/updatePosition", friend, "token", "groupId", "userId", "lng", "lat").getJSONArray("members");
        assertEquals("小王", seen.getJSONObject(0).getString("userName"));
        assertEquals(116.3601, seen.getJSONObject(0).getDouble("lng"), 1e-6);

        // Back asks first; "确定" leaves the group on the server and returns to the map.
        activity.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("确定退出组队？"));
        // The confirm button is view id 5; its text is checked before it is clicked.
        TextView yes = ask.findViewById(5);
        assertEquals("确定", yes.getText().toString());
        yes.performClick();
        // Polls as the friend until the server's members list comes back empty.
        MapHost.waitFor(() -> post(server.baseUrl() + "/share/updatePosition", friend, "token", "groupId", "userId", "lng", "lat")
                .optJSONArray("members").length() == 0);
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof MapScanState);
    }

    static Map<String, String> query(String url) throws Exception {
        Map<String, String> q = new HashMap<>();
        // Everything after the first '?' is split on '&' and each pair at its first '='; only
        // values are URL-decoded, and a repeated key keeps its last value.
        for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = kv.indexOf('=');
            q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /** A form POST as the share page's script sends it; the JSON answer. */
    static JSONObject post(String url, Map<String, String> values, String... keys) {
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined with '&' only between them, each value form-encoded; keys token,
            // userName with values "a" and "b c" give "token=a&userName=b+c".
            for (String k : keys) {
                body.append(body.length() == 0 ? "" : "&").append(k).append('=')
                        .append(URLEncoder.encode(values.getOrDefault(k, ""), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Asking for output turns the connection into a POST; the stream is closed before the
            // answer is read.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Wrapped unchecked so post can be called inside the waitFor lambda; a failed request
            // or a non-JSON answer fails the test here.
            throw new IllegalStateException(e);
        }
    }
}
