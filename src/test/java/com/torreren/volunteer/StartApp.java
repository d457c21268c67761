package com.torreren.volunteer;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start here (README "Start"): launches the app from its launcher intent under
 * Robolectric with the backend stand-in running, prints what each screen shows and writes a PNG
 * of it to target/screens. The first launch of a fresh install shows the guide; its start button
 * opens the home screen; a later launch goes straight home. Not a test: surefire runs it only when
 * named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private int shown;

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + Screens.server().baseUrl());
        Activity guide = Screens.launch();
        show("first launch", guide);
        guide.findViewById(R.id.iv_start).performClick();
        show("after the guide's start button", Screens.next(guide));
        Activity later = Screens.launch();
        Activity home = later.isFinishing() ? Screens.next(later) : later;
        show("later launch", home);
    }

    private void show(String when, Activity activity) throws Exception {
        shown++;
        String name = activity.getClass().getSimpleName();
        File png = new File("target/screens/" + shown + "-" + name + ".png");
        Screens.png(activity, png);
        System.out.println("== " + when + ": " + name + " (" + png + ")");
        for (String text : Screens.texts(activity)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
    }
}
