/*
 * Stand-in for the AMap navigation SDK's AMapNavi engine. The AMap navigation jar needs Android-only
 * native libraries that do not load on the JVM, so the navigation classes com.evvavio uses are plain
 * stand-ins. This engine has no road data: a route is the straight path through the points it is
 * given, its length is measured with the haversine formula and its time comes from a fixed speed
 * per mode. Emulated navigation runs along the selected route at the emulator speed and ends
 * (onEndEmulatorNavi) when the route's length is covered; GPS navigation arrives
 * (onArriveDestination) when a fix comes within ARRIVE_METRES of the route's end: a fix of the
 * phone's GPS receiver, or an extra GPS fix from the app when extra GPS data is switched on. Every
 * listener call is posted to the main thread.
 */
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMapNavi {
    private static final int GPS = 1;
    private static final int EMULATOR = 2;
    /** Metres per second: walking at 4.5 km/h, driving at 40 km/h. */
    private static final double WALK_SPEED = 4.5 / 3.6;
    private static final double DRIVE_SPEED = 40 / 3.6;
    private static final double ARRIVE_METRES = 20;
    private static final double EARTH_RADIUS = 6371008.8;
    /** Error code of this stand-in for a calculation whose start or end point is missing. */
    private static final int MISSING_POINT = -1;

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final Map<Integer, List<NaviLatLng>> routePoints = new HashMap<>();
    private final Map<Integer, AMapNaviPath> routePaths = new HashMap<>();
    private int lastRouteId;
    private int selectedRouteId;

    private boolean useExtraGps;
    private Location lastFix;
    private int emulatorSpeed = 60;

    private int naviType;
    private boolean paused;
    private double remainingMetres;
    private long legStartedAt;
    private final Runnable arrival = this::onEmulatorArrived;
    private LocationManager gpsReceiver;
    private final LocationListener gpsListener = this::onFix;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        if (context != null) {
            instance.gpsReceiver = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.stopNavi();
            instance.listeners.clear();
            instance = null;
        }
    }

    /**
     * The engine needs no set-up, so each listener added is told it is ready.
     */
    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        handler.post(() -> {
            if (listeners.contains(listener)) {
                listener.onInitNaviSuccess();
            }
        });
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        List<NaviLatLng> points = new ArrayList<>();
        points.add(from);
        points.add(to);
        return calculate(points, WALK_SPEED);
    }

    /**
     * An empty start list means the last extra GPS fix; the last entry of the end list is the
     * destination. The strategy is not used: there are no roads to choose between.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        List<NaviLatLng> points = new ArrayList<>();
        if (from != null && !from.isEmpty()) {
            points.add(from.get(0));
        } else {
            points.add(lastFix == null ? null : new NaviLatLng(lastFix.getLatitude(), lastFix.getLongitude()));
        }
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(to == null || to.isEmpty() ? null : to.get(to.size() - 1));
        return calculate(points, DRIVE_SPEED);
    }

    /**
     * Folds the route preferences into one value (one bit each, in argument order), which
     * calculateDriveRoute takes back as its strategy.
     */
    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        return (avoidCongestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0)
                | (prioritiseHighway ? 8 : 0) | (multipleRoute ? 16 : 0);
    }

    /** The path of the selected route (the one calculated last unless another was selected). */
    public AMapNaviPath getNaviPath() {
        return routePaths.get(selectedRouteId);
    }

    public boolean selectRouteId(int routeId) {
        if (!routePaths.containsKey(routeId)) {
            return false;
        }
        selectedRouteId = routeId;
        return true;
    }

    /**
     * Type 1 navigates on extra GPS fixes, type 2 emulates the trip; false without a route.
     */
    public boolean startNavi(final int type) {
        AMapNaviPath path = routePaths.get(selectedRouteId);
        if (path == null || (type != GPS && type != EMULATOR)) {
            return false;
        }
        stopNavi();
        naviType = type;
        post(l -> l.onStartNavi(type));
        if (type == EMULATOR) {
            remainingMetres = path.getAllLength();
            startLeg();
        } else if (!useExtraGps && gpsReceiver != null) {
            try {
                gpsReceiver.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no GPS receiver or no permission: only extra GPS fixes can arrive
            }
        }
        return true;
    }

    public void pauseNavi() {
        if (naviType == 0 || paused) {
            return;
        }
        paused = true;
        if (naviType == EMULATOR) {
            endLeg();
        }
    }

    public void resumeNavi() {
        if (naviType == 0 || !paused) {
            return;
        }
        paused = false;
        if (naviType == EMULATOR) {
            startLeg();
        }
    }

    public void stopNavi() {
        handler.removeCallbacks(arrival);
        if (gpsReceiver != null) {
            gpsReceiver.removeUpdates(gpsListener);
        }
        naviType = 0;
        paused = false;
    }

    /**
     * Kilometres per hour; a running emulation goes on at the new speed.
     */
    public void setEmulatorNaviSpeed(int speed) {
        boolean running = naviType == EMULATOR && !paused;
        if (running) {
            endLeg();
        }
        emulatorSpeed = Math.max(1, speed);
        if (running) {
            startLeg();
        }
    }

    public void setIsUseExtraGPSData(boolean use) {
        useExtraGps = use;
    }

    /**
     * A position from the app (type 1 WGS-84, 2 GCJ-02; the stand-in has no datum shift, so both are
     * used as given). Ignored unless extra GPS data is switched on.
     */
    public void setExtraGPSData(int type, Location location) {
        if (useExtraGps && location != null) {
            onFix(location);
        }
    }

    private void onFix(Location location) {
        lastFix = location;
        List<NaviLatLng> points = routePoints.get(selectedRouteId);
        if (naviType != GPS || paused || points == null) {
            return;
        }
        NaviLatLng end = points.get(points.size() - 1);
        if (distance(location.getLatitude(), location.getLongitude(), end.getLatitude(), end.getLongitude()) <= ARRIVE_METRES) {
            stopNavi();
            post(AMapNaviListener::onArriveDestination);
        }
    }

    private boolean calculate(List<NaviLatLng> points, double speed) {
        if (points.contains(null)) {
            final AMapCalcRouteResult failure = new AMapCalcRouteResult(MISSING_POINT, "缺少起点或终点", new int[0]);
            post(l -> l.onCalculateRouteFailure(failure));
            return false;
        }
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            NaviLatLng a = points.get(i - 1);
            NaviLatLng b = points.get(i);
            length += distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
        }
        final int routeId = ++lastRouteId;
        routePoints.put(routeId, points);
        routePaths.put(routeId, new AMapNaviPath((int) Math.round(length), (int) Math.round(length / speed), "", points));
        selectedRouteId = routeId;
        final AMapCalcRouteResult success = new AMapCalcRouteResult(0, "", new int[]{routeId});
        post(l -> {
            l.onCalculateRouteSuccess(new int[]{routeId});
            l.onCalculateRouteSuccess(success);
        });
        return true;
    }

    private void startLeg() {
        legStartedAt = SystemClock.uptimeMillis();
        handler.postDelayed(arrival, (long) (remainingMetres / (emulatorSpeed / 3.6) * 1000));
    }

    private void endLeg() {
        handler.removeCallbacks(arrival);
        double travelled = (SystemClock.uptimeMillis() - legStartedAt) / 1000.0 * (emulatorSpeed / 3.6);
        remainingMetres = Math.max(0, remainingMetres - travelled);
    }

    /** An emulated trip reports its end once, as the end of the emulation. */
    private void onEmulatorArrived() {
        naviType = 0;
        for (AMapNaviListener l : new ArrayList<>(listeners)) {
            l.onEndEmulatorNavi();
        }
    }

    private void post(final ListenerCall call) {
        handler.post(() -> {
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                call.run(l);
            }
        });
    }

    private interface ListenerCall {
        void run(AMapNaviListener listener);
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
