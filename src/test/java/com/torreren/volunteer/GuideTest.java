/*
 * Checks launch routing without a login. The first launch shows the guide, whose start button
 * opens home and closes the guide; a second launch finishes at once and starts home.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torreren.volunteer.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first launch shows the guide, its start button opens home, a later launch goes home. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Test
    public void firstLaunchShowsGuideThenLaterLaunchGoesHome() {
        Activity first = Screens.launch();
        assertEquals(GuideActivity.class, first.getClass());
        assertTrue(Screens.texts(first).contains("立即进入"));

        first.findViewById(R.id.iv_start).performClick();
        Activity home = Screens.next(first);
        assertEquals(MainActivity.class, home.getClass());
        assertTrue(first.isFinishing());

        Activity later = Screens.launch();
        // The later launch finishes immediately, so the guide appears only on the first launch.
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class, Screens.next(later).getClass());
    }
}
