package com.evvavio.api;

import android.app.Activity;

import com.torreren.volunteer.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The map's start here (README): starts the map from its launcher entry under Robolectric with
 * the map stand-in server running, prints what its first screen shows and writes a PNG of it to
 * target/screens. Not a test: surefire runs it only when named (-Dtest=StartMap).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMap {

    @Test
    public void start() throws Exception {
        System.out.println("map stand-in server: " + MapScreens.server().baseUrl());
        Activity map = MapScreens.launch();
        File png = new File("target/screens/map-" + map.getClass().getSimpleName() + ".png");
        Screens.png(map, png);
        System.out.println("== the map's first screen: " + map.getClass().getSimpleName() + " (" + png + ")");
        for (String text : Screens.texts(map)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
    }
}
