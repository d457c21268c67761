package com.evvavio.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velsanix.location.MapHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Next-train replies: a reply for another stop, a refusal and a train already gone. */
@RunWith(RobolectricTestRunner.class)
public class NextTrainRulesTest {
    private final List<String> heard = new ArrayList<>();
    private TimeZone zone;

    @Before
    public void setUp() {
        // Midday on this phone's clock.
        zone = TimeZone.getDefault();
        int utcMinutes = ZonedDateTime.now(ZoneOffset.UTC).toLocalTime().toSecondOfDay() / 60;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((Math.floorMod(24 * 60 - utcMinutes, 24 * 60) - 12 * 60) * 60)));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        MapHost.reset();
    }

    @Test
    public void replies() {
        // A reply about another stop is not this stop's: nothing is shown.
        Capture other = ask("{\"ret\":\"OK\",\"data\":{\"stopId\":\"L4N-BJN\",\"next\":{\"time\":\"23:59:59\"}}}");
        assertEquals("[]", heard.toString());
        // A refusal: no trains to show.
        Capture refused = ask("{\"ret\":\"FAIL\",\"message\":\"no such stop\"}");
        assertEquals("[null]", heard.toString());
        // The next train has gone (06:00 at midday): none shown, and asked again in 30 s.
        Capture gone = ask("{\"ret\":\"OK\",\"data\":{\"stopId\":\"L4N-TRT\",\"next\":{\"time\":\"06:00:00\"},\"final\":{\"time\":\"23:00:00\"}}}");
        assertEquals("[null, null]", heard.toString());
        assertEquals(1, gone.requests.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        MapHost.waitFor(() -> gone.requests.size() == 2);
        assertEquals("GET /trainSchedule/getNextTrainInfo?stopId=L4N-TRT", gone.requests.get(1));
        other.stop();
        refused.stop();
        gone.stop();
    }

    /** A fresh next-train manager whose server answers this; asks about 陶然亭 northward. */
    private Capture ask(String reply) {
        Capture server = new Capture(reply);
        MapHost.start("serverUrl", server.url("/"));
        DXNextTrainManager.__instance = null;
        DXNextTrainManager.getInstance().setNextTrainCheckListener(new DXNextTrainManager.NextTrainCheckListener() {
            @Override
            public void onNextTrainCheckSuccess(List<String> data) {
                heard.add(data.toString());
            }

            @Override
            public void onNextTrainCheckNull() {
                heard.add(null);
            }
        });
        DXNextTrainManager.getInstance().startUpdateNextTrainInfos("L4N-TRT");
        MapHost.waitFor(() -> server.requests.size() == 1);
        MapScreens.settle(300);
        return server;
    }
}
