package com.evvavio.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.amap.api.navi.AMapNavi;
import com.evvavio.dialog.DXPopupWindowManager;
import com.evvavio.model.NavigationSession;
import com.evvavio.model.PlaceSearcher;
import com.evvavio.model.PoiSearcher;
import com.evvavio.model.RouteNavigator;
import com.evvavio.model.RoutePlanner;
import com.evvavio.model.RouteService;
import com.evvavio.model.VoicePlayer;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.utlis.IatManager;
import com.evvavio.utlis.ViewUtils;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.location.MapHost;
import com.velsanix.map.factory.DXFactoryManager;
import com.velsanix.map.interfaces.MapViewController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import server.map.MapServer;

/**
 * Starts the map the way the program does, for tests: fresh map singletons (they outlive a test),
 * the map stand-in server with the settings that point the map at it, a phone with location on,
 * and the map's launcher entry started from its real intent.
 */
public final class MapScreens {

    private static final Class<?>[] SINGLETONS = {
            DXMapApi.class, EvvaVio.class, MapViewController.class, DXFactoryManager.class, BitmapManager.class,
            NavigationSession.class, PlaceSearcher.class, PoiSearcher.class, RoutePlanner.class, RouteNavigator.class,
            RouteService.class, VoicePlayer.class, OverlayFactory.class, DXPopupWindowManager.class, IatManager.class,
            DXNextTrainManager.class};

    private static ActivityController<DXMapActivity> last;

    private MapScreens() {
    }

    /** Fresh singletons and a fresh map server; the map's settings point at it. */
    public static MapServer server() {
        MapServer server = MapHost.start();
        try {
            for (Class<?> type : SINGLETONS) {
                for (Field f : type.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            // The navigation engine, with the listeners of the last test's navigator.
            AMapNavi.destroy();
            // The last tap's time, which the map's buttons compare with to drop double taps.
            Field lastTap = ViewUtils.class.getDeclaredField("lastClickTime");
            lastTap.setAccessible(true);
            lastTap.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server.settings().forEach((k, v) -> System.setProperty("MapConfigManager." + k, (String) v));
        MapHost.phone();
        return server;
    }

    /** The intent of the map's launcher entry, as the home screen starts it. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(DXMapActivity.class.getName())) {
                return new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        throw new IllegalStateException("no launcher entry for the map");
    }

    /** Starts the map from its launcher entry and lets its first screen settle. */
    public static DXMapActivity launch() {
        last = Robolectric.buildActivity(DXMapActivity.class, launcherIntent()).setup();
        settle(300);
        return last.get();
    }

    /** The lifecycle of the map last launched (pause, resume, destroy). */
    public static ActivityController<DXMapActivity> controller() {
        return last;
    }

    /**
     * Taps a view as a user does, some time after the last tap (the map's buttons drop a tap that
     * comes within 500 ms of the one before), and lets the screen settle.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        settle(500);
    }

    /**
     * A GPS fix at this point, as the phone's receiver gives it (the map asks for one every 2 s at
     * most, so 2 s pass first), and a short settle.
     */
    public static void gps(double lng, double lat) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lng);
        fix.setLatitude(lat);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
        settle(200);
    }

    /** Runs the main looper for about the given time, so delayed work and replies land. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
