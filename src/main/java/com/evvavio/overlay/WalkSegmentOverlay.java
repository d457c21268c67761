package com.evvavio.overlay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.map.interfaces.MapOverlayListener;

import java.util.List;

/**
 * Simulated guidance over one step of a route: a marker with the step's icon moves along the
 * step's points, each position goes to the owner overlay, and at the end of the step the owner is
 * asked to move on to the next one.
 */
public class WalkSegmentOverlay {
    /**
     * Time between two positions; a step is walked in PolylineInterpolator.getSampleCount moves.
     */
    private static final long TICK_MS = 200;

    public String tip;
    private List<LatLng> points;
    private Bitmap icon;
    private MapOverlayListener owner;
    private AMap aMap;
    private Marker marker = null;
    private PolylineInterpolator interpolator = null;
    private int sampleCount;
    private int sampleIndex = 0;
    private boolean running = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public WalkSegmentOverlay(List<LatLng> points, String tip, Bitmap icon, MapOverlayListener owner, AMap aMap) {
        this.points = points;
        this.tip = tip;
        this.icon = icon;
        this.owner = owner;
        this.aMap = aMap;
        this.sampleCount = PolylineInterpolator.getSampleCount(points);
    }

    /**
     * Starts the step from its first point.
     */
    public void startMatching() {
        handler.removeCallbacks(tick);
        sampleIndex = 0;
        running = true;
        handler.post(tick);
    }

    /**
     * Ends the step where it is and takes its marker off the map.
     */
    public void stopMatching() {
        running = false;
        handler.removeCallbacks(tick);
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    public void pauseCurrent() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Goes on from the position reached before the step was paused or stopped.
     */
    public void resumeCurrent() {
        if (running || sampleIndex > sampleCount) {
            return;
        }
        running = true;
        handler.post(tick);
    }

    private LatLng positionAt(int index) {
        if (points.size() < 2) {
            return points.get(0);
        }
        if (index >= sampleCount) {
            return points.get(points.size() - 1);
        }
        if (interpolator == null) {
            interpolator = new PolylineInterpolator(points);
        }
        if (interpolator.getTotalLength() == 0) {
            return points.get(0);
        }
        return interpolator.getPointAt((float) index / sampleCount);
    }

    private void step() {
        if (!running) {
            return;
        }
        if (points == null || points.size() == 0) {
            finish();
            return;
        }
        LatLng position = positionAt(sampleIndex);
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(position).anchor(0.5f, 0.5f);
            if (icon != null) {
                options.icon(BitmapDescriptorFactory.fromBitmap(icon));
            }
            marker = aMap.addMarker(options);
        } else {
            marker.setPosition(position);
        }
        owner.onLocationChanged(new GeoPoint3(position.latitude, position.longitude));
        if (sampleIndex >= sampleCount || points.size() < 2) {
            finish();
            return;
        }
        sampleIndex++;
        handler.postDelayed(tick, TICK_MS);
    }

    private void finish() {
        sampleIndex = sampleCount + 1;
        stopMatching();
        owner.advanceSegment();
    }
}
