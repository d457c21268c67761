/*
 * Checks the share-position flow: cancelling the group-creation page, and how poll replies handed
 * to GroupMemberUpdateListener reshape the share page's member list and its scene markers. setUp
 * starts the server and launches the map before each test, so the DXMapApi and MapViewController
 * singletons are ready. The second test pushes the share-position state directly, takes the
 * current fragment as the page and feeds JSON replies straight to the listener, with no polling.
 */
package com.evvavio.views.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvavio.api.DXMapApi;
import com.evvavio.api.MapPage;
import com.evvavio.api.MapScreens;
import com.evvavio.api.RecordingWebView;
import com.evvavio.mapstate.MapScanState;
import com.evvavio.scene.SceneVisitors;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules of the share-position page: leaving the share page, group members from the poll's reply. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ShareMembersTest {

    @Before
    public void setUp() {
        MapScreens.server();
        // Launch comes after the server so the map can reach it.
        MapScreens.launch();
    }

    @Test
    public void cancelledSharePageOpensNoGroup() throws Exception {
        DXMapApi.getInstance().runCommand(MapCommand.create("openCreateShareGroup"));
        // Lets the creation page come up before it is awaited.
        MapScreens.settle(300);
        MapPage page = MapPage.await(MapViewController.getInstance().activity, "map/createShareGroup.html").open();
        // A CANCEL reply is how the page reports the user left.
        page.invokeCallback("sharePositionCallback", new JSONObject().put("retVal", "CANCEL"));
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof MapScanState);
        // A stack count of one means no share state was left pushed.
        assertEquals(1, DXMapApi.getInstance().getMapStateStackCount());
    }

    @Test
    public void membersFollowThePollReplies() {
        MapCommand share = MapCommand.create("sharePosition");
        // The group and user ids travel in the command; pushing the state by name skips the
        // creation page.
        share.put("groupId", "100001");
        share.put("userId", "me");
        DXMapApi.getInstance().pushMapState("MapStateSharePositionPage", share);
        MapScreens.settle(300);
        // The share page is the current fragment; the cast fails if any other page is on top.
        DXSharePositionViewController page = (DXSharePositionViewController) MapViewController.getInstance().currentFragment;
        SceneManager scene = MapViewController.getInstance().getMapFragment().getLocationManager();
        // The share markers live in the scene group with this name.
        SceneGroup markers = SceneVisitors.nodeFinder.findNodeByName(scene.getRoot(), "位置共享");
        // Built on the page and its scene; onResponse is the only entry the test uses.
        GroupMemberUpdateListener poll = new GroupMemberUpdateListener(page, scene);

        // The user first, then the others; no name gives "user_<i>", the "no building" id none.
        poll.onResponse("{\"members\":[{\"userId\":\"a\",\"lng\":116.36,\"lat\":39.87,\"bdid\":\"B000A00001\",\"floorId\":\"\"},"
                + "{\"userId\":\"b\",\"userName\":\"小李\",\"lng\":116.3786,\"lat\":39.8652,\"bdid\":\"B000A11DAN\",\"floorId\":\"F1\"}]}");
        // Three entries: the user's own plus the two from the reply.
        assertEquals(3, page.members.size());
        assertEquals("[我的位置]", page.members.get(0).name);
        // The number is the member's index in the reply (0), not in the list (1).
        assertEquals("user_0", page.members.get(1).name);
        assertEquals("", page.members.get(1).buildingId);
        assertEquals("小李", page.members.get(2).name);
        // Markers are looked up by userId.
        assertNotNull(SceneVisitors.markerFinder.findMarker(scene, markers, "a"));
        // A member gone from the reply loses the marker; an empty reply changes nothing.
        poll.onResponse("{\"members\":[{\"userId\":\"b\",\"userName\":\"小李\",\"lng\":116.3786,\"lat\":39.8652}]}");
        // An empty string is handled without an exception and without clearing the list.
        poll.onResponse("");
        // Two entries: the user and the one member still in the reply.
        assertEquals(2, page.members.size());
        assertNull(SceneVisitors.markerFinder.findMarker(scene, markers, "a"));
        assertNotNull(SceneVisitors.markerFinder.findMarker(scene, markers, "b"));
        // Replies that come after the page stopped are dropped.
        page.running = false;
        // Even an empty member list, which would otherwise drop the remaining member, leaves the
        // list as it was.
        poll.onResponse("{\"members\":[]}");
        assertEquals(2, page.members.size());
    }
}
