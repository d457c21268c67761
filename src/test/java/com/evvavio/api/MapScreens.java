package com.evvavio.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

    /** The last element of a list (the newest call or command a page received). */
    public static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** Fresh singletons and a fresh map server; the map's settings point at it. */
    public static MapServer server() {
        MapServer server = MapHost.start();
        try {
            MapHost.clear(SINGLETONS);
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
        // The AMap place-search stand-in asks this server's places.
        System.setProperty("PoiSearch.searchUrl", server.baseUrl() + "/amap/place");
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
     * A GPS fix of the phone, 2 s after the last as the map asks of the GPS (the platform drops a
     * sooner one, by the fixes' elapsed realtime). Far enough from a building, the outdoor map takes it.
     */
    public static void fix(Activity activity, double lon, double lat) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        settle(300);
    }

    /** The tappable view (the view or its nearest clickable parent) of the index-th shown text. */
    public static View view(Activity activity, String text, int index) {
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), text, found);
        View v = found.get(index);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The first shown view of this type on the screen; null if none. */
    public static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (!v.isShown()) {
            return null;
        }
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void find(View v, String text, List<View> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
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
