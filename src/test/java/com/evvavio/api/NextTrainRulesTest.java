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

/** Next-train replies: a reply for another stop, a refusal, a train already gone and one after midnight. */
@RunWith(RobolectricTestRunner.class)
public class NextTrainRulesTest {
    private final List<String> heard = new ArrayList<>();
    private TimeZone zone;

    @Before
    public void setUp() {
        // Midday on this phone's clock.
        zone = TimeZone.getDefault();
        clock(12 * 60);
    }

    /** Sets this phone's time zone so that its clock reads this many minutes after midnight. */
    private static void clock(int minutes) {
        int utcMinutes = ZonedDateTime.now(ZoneOffset.UTC).toLocalTime().toSecondOfDay() / 60;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((Math.floorMod(minutes - utcMinutes + 12 * 60, 24 * 60) - 12 * 60) * 60)));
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

    @Test
    public void aTrainJustAfterMidnightIsStillToCome() {
        clock(23 * 60 + 55);
        Capture late = ask("{\"ret\":\"OK\",\"data\":{\"stopId\":\"L4N-TRT\",\"next\":{\"time\":\"00:05:00\"}}}");
        assertEquals("[[下一班列车将于00:05:00到达]]", heard.toString());
        late.stop();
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
