/*
 * Opens the map, picks a route's subway option and reads the two lines the route header's marquee
 * runs for its first stop: the next train and the last. setUp starts the map server and shifts the
 * default time zone so the phone's clock reads about midday whatever the real hour; tearDown
 * restores the old zone. The next train must be under four minutes away and fall on a four-minute
 * grid from 05:00.
 */
package com.evvavio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvavio.views.component.MarqueeView;
import com.evvavio.views.ui.RoutePlanningTest;
import com.velsanix.location.MapHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The subway option's first stop gets its next and last trains from the timetable. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class NextTrainTest {
    private TimeZone zone;

    @Before
    public void setUp() {
        MapScreens.server();
        // Midday on this phone's clock, whatever the hour here: trains are running.
        zone = TimeZone.getDefault();
        int utcMinutes = ZonedDateTime.now(ZoneOffset.UTC).toLocalTime().toSecondOfDay() / 60;
        // Minutes that turn the current UTC time into 12:00, folded into -720..719 so the offset
        // stays valid; at 03:00 UTC, floorMod(720 - 180 + 720, 1440) - 720 = 540, so +09:00 and
        // the clock reads 12:00.
        int offset = Math.floorMod(12 * 60 - utcMinutes + 12 * 60, 24 * 60) - 12 * 60;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void nextTrains() throws Exception {
        DXMapActivity map = MapScreens.launch();
        MapScreens.fix(map, 116.3745, 39.8790);
        RoutePlanningTest.route(map, "候车室");
        RoutePlanningTest.tab(map, "地铁", "陶然亭上车，北京南站下车");

        // Line 4 northward from 陶然亭: every 4 minutes from 05:00, the last at 23:00.
        MapHost.waitFor(() -> lines(map).size() == 2);
        String next = lines(map).get(0);
        assertTrue(next, next.startsWith("下一班列车将于") && next.endsWith("到达"));
        // The prefix 下一班列车将于 is seven characters, so characters 7 to 14 are the HH:mm:ss time.
        LocalTime at = LocalTime.parse(next.substring(7, 15));
        // Nanoseconds are dropped so a train due this very second gives 0, not a negative wait.
        long wait = Duration.between(LocalTime.now().withNano(0), at).getSeconds();
        assertTrue(next, wait >= 0 && wait < 240);
        assertEquals(0, Duration.between(LocalTime.of(5, 0), at).getSeconds() % 240);
        assertEquals("最后一班列车将于23:00:00到达", lines(map).get(1));
    }

    /** The lines the route header's marquee runs through. */
    static List<String> lines(DXMapActivity map) {
        List<String> out = new ArrayList<>();
        MarqueeView marquee = MapScreens.find(map, MarqueeView.class);
        // Until the marquee is on screen the list stays empty, and waitFor keeps asking.
        for (int i = 0; marquee != null && i < marquee.getChildCount(); i++) {
            out.add(ReflectionHelpers.getField(marquee.getChildAt(i), "text"));
        }
        return out;
    }
}
