/*
 * Stand-in for the AMap map SDK's AMap controller. The AMap jars need Android-only native renderer
 * libraries that do not load on the JVM, so the map classes com.evvavio uses are plain stand-ins.
 * This one keeps the map state without drawing it: the camera (moved at once or animated over the
 * given time on the main thread), markers and polylines as objects, the my-location source and
 * style, and the listeners. Taps on its TextureMapView hit-test the markers' icons and show the
 * adapter's info window; drags pan the camera. Listeners are called on the main thread.
 */
package com.amap.api.maps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.IndoorBuildingInfo;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnIndoorBuildingActiveListener {
        void OnIndoorBuilding(IndoorBuildingInfo info);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPOIClickListener {
        void onPOIClick(Poi poi);
    }

    private static final long DEFAULT_ANIMATION_MS = 250;

    private final TextureMapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final GestureDetector gestures;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10f, 0f, 0f);
    private ValueAnimator cameraAnimator;
    private boolean scrolled;

    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnPOIClickListener poiClickListener;
    private OnIndoorBuildingActiveListener indoorBuildingListener;
    private AMapGestureListener gestureListener;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean locationActive;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private Location myLocation;

    private Marker infoWindowMarker;
    private View infoWindow;

    private int mapType;
    private boolean buildingsShown = true;
    private boolean indoorMapShown;
    private boolean touchPoiEnabled = true;
    private CustomMapStyleOptions customMapStyle;
    private IndoorBuildingInfo indoorBuildingInfo;

    AMap(TextureMapView view) {
        this.view = view;
        this.gestures = new GestureDetector(view.getContext(), new GestureHandler());
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition target;
        try {
            target = update.apply(camera, view.getWidth(), view.getHeight());
        } catch (IllegalStateException e) {
            if (notLaidOut(() -> moveCamera(update))) {
                return;
            }
            throw e;
        }
        stopAnimation();
        applyCamera(target);
        handler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
                cameraChangeListener.onCameraChangeFinish(camera);
            }
        });
    }

    /**
     * A camera update that needs the map's size (fitting bounds), given before the map view has
     * one (a page sets the camera while it builds its views), is applied once the view is laid out.
     */
    private boolean notLaidOut(final Runnable update) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            return false;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (v.getWidth() > 0 && v.getHeight() > 0) {
                    v.removeOnLayoutChangeListener(this);
                    update.run();
                }
            }
        });
        return true;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    /**
     * Moves the camera to the update's result over durationMs. A later camera move cancels it
     * (callback.onCancel); otherwise callback.onFinish is called at the end.
     */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        final CameraPosition from = camera;
        final CameraPosition to;
        try {
            to = update.apply(camera, view.getWidth(), view.getHeight());
        } catch (IllegalStateException e) {
            if (notLaidOut(() -> animateCamera(update, durationMs, callback))) {
                return;
            }
            throw e;
        }
        stopAnimation();
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, durationMs));
        animator.addUpdateListener(a -> {
            applyCamera(between(from, to, (float) a.getAnimatedValue()));
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (cameraAnimator == animator) {
                    cameraAnimator = null;
                }
                applyCamera(to);
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChangeFinish(camera);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
        cameraAnimator = animator;
        animator.start();
    }

    /**
     * The zoom level that shows both points inside the view less the paddings (pixels), and the
     * point the camera then looks at.
     */
    public Pair<Float, LatLng> calculateZoomToSpanLevel(int paddingLeft, int paddingRight, int paddingTop, int paddingBottom,
                                                        LatLng point1, LatLng point2) {
        CameraPosition p = Projection.fit(point1, point2, paddingLeft, paddingRight, paddingTop, paddingBottom,
                view.getWidth(), view.getHeight(), camera);
        return new Pair<>(p.zoom, p.target);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public void setLocationSource(LocationSource source) {
        if (locationActive && locationSource != null) {
            locationSource.deactivate();
            locationActive = false;
        }
        locationSource = source;
        updateLocationSource();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationSource();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setAMapGestureListener(AMapGestureListener listener) {
        gestureListener = listener;
    }

    public void setOnPOIClickListener(OnPOIClickListener listener) {
        poiClickListener = listener;
    }

    public void setOnIndoorBuildingActiveListener(OnIndoorBuildingActiveListener listener) {
        indoorBuildingListener = listener;
    }

    public void setIndoorBuildingInfo(IndoorBuildingInfo info) {
        indoorBuildingInfo = info;
    }

    public void setCustomMapStyle(CustomMapStyleOptions options) {
        customMapStyle = options;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void showBuildings(boolean shown) {
        buildingsShown = shown;
    }

    public void showIndoorMap(boolean shown) {
        indoorMapShown = shown;
    }

    public void setTouchPoiEnable(boolean enabled) {
        touchPoiEnabled = enabled;
    }

    public void reloadMap() {
        view.invalidate();
    }

    public void runOnDrawFrame() {
        view.invalidate();
    }

    /**
     * Called by Marker when it moves, changes, hides or leaves the map, so its info window follows.
     */
    public void onMarkerChanged(Marker marker) {
        if (marker != infoWindowMarker) {
            return;
        }
        if (!markers.contains(marker) || !marker.isVisible()) {
            hideInfoWindow();
        } else {
            placeInfoWindow();
        }
    }

    void onLoaded() {
        handler.post(() -> {
            if (mapLoadedListener != null) {
                mapLoadedListener.onMapLoaded();
            }
        });
    }

    void onTouch(MotionEvent event) {
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (gestureListener != null) {
                gestureListener.onUp(event.getX(), event.getY());
            }
            if (scrolled) {
                scrolled = false;
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChangeFinish(camera);
                }
                if (gestureListener != null) {
                    gestureListener.onMapStable();
                }
            }
        }
    }

    void destroy() {
        stopAnimation();
        hideInfoWindow();
        if (locationActive && locationSource != null) {
            locationSource.deactivate();
        }
        locationActive = false;
        markers.clear();
        polylines.clear();
    }

    private void stopAnimation() {
        if (cameraAnimator != null) {
            ValueAnimator running = cameraAnimator;
            cameraAnimator = null;
            running.cancel();
        }
    }

    private void applyCamera(CameraPosition position) {
        camera = position;
        placeInfoWindow();
    }

    private static CameraPosition between(CameraPosition a, CameraPosition b, float f) {
        // the target moves straight in Mercator pixels at zoom 0, the bearing along the shorter turn
        double x = Projection.worldX(a.target.longitude, 0) + (Projection.worldX(b.target.longitude, 0) - Projection.worldX(a.target.longitude, 0)) * f;
        double y = Projection.worldY(a.target.latitude, 0) + (Projection.worldY(b.target.latitude, 0) - Projection.worldY(a.target.latitude, 0)) * f;
        float turn = ((b.bearing - a.bearing) % 360f + 540f) % 360f - 180f;
        float bearing = (a.bearing + turn * f + 360f) % 360f;
        return new CameraPosition(new LatLng(Projection.latitude(y, 0), Projection.longitude(x, 0)),
                a.zoom + (b.zoom - a.zoom) * f, a.tilt + (b.tilt - a.tilt) * f, bearing);
    }

    private void updateLocationSource() {
        if (locationSource == null) {
            return;
        }
        if (myLocationEnabled && !locationActive) {
            locationActive = true;
            locationSource.activate(this::onMyLocation);
        } else if (!myLocationEnabled && locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    /**
     * A fix from the location source. Follow types keep the camera on it (map-rotate also turns the
     * map to its bearing) unless a camera animation is running.
     */
    private void onMyLocation(Location location) {
        myLocation = location;
        int type = myLocationStyle.getMyLocationType();
        if (cameraAnimator != null
                || (type != MyLocationStyle.LOCATION_TYPE_FOLLOW && type != MyLocationStyle.LOCATION_TYPE_MAP_ROTATE)) {
            return;
        }
        final LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
        final boolean turn = type == MyLocationStyle.LOCATION_TYPE_MAP_ROTATE && location.hasBearing();
        final float bearing = location.getBearing();
        moveCamera(new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(target, c.zoom, c.tilt, turn ? bearing : c.bearing);
            }
        });
    }

    private Marker markerAt(float x, float y) {
        Marker hit = null;
        for (Marker m : markers) {
            if (m.isVisible() && m.getScreenBounds().contains((int) x, (int) y)
                    && (hit == null || m.getZIndex() >= hit.getZIndex())) {
                hit = m;
            }
        }
        return hit;
    }

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        if (infoWindowAdapter == null) {
            return;
        }
        View content = infoWindowAdapter.getInfoWindow(marker);
        if (content == null) {
            content = infoWindowAdapter.getInfoContents(marker);
        }
        if (content == null) {
            return;
        }
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.addView(content);
        frame.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindowMarker = marker;
        infoWindow = frame;
        view.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    /**
     * The info window sits centred above the marker's icon.
     */
    private void placeInfoWindow() {
        if (infoWindow == null) {
            return;
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        infoWindow.measure(unspecified, unspecified);
        Rect icon = infoWindowMarker.getScreenBounds();
        Point anchor = icon.isEmpty() ? getProjection().toScreenLocation(infoWindowMarker.getPosition())
                : new Point(icon.centerX(), icon.top);
        infoWindow.setTranslationX(anchor.x - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(anchor.y - infoWindow.getMeasuredHeight());
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (gestureListener != null) {
                gestureListener.onDown(e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (gestureListener != null) {
                gestureListener.onSingleTap(e.getX(), e.getY());
            }
            Marker marker = markerAt(e.getX(), e.getY());
            if (marker == null) {
                hideInfoWindow();
            } else if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                showInfoWindow(marker);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (gestureListener != null) {
                gestureListener.onDoubleTap(e.getX(), e.getY());
            }
            moveCamera(CameraUpdateFactory.zoomIn());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (gestureListener != null) {
                gestureListener.onLongPress(e.getX(), e.getY());
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (gestureListener != null) {
                gestureListener.onScroll(distanceX, distanceY);
            }
            // dragging the map by (-dx, -dy) puts the point at centre + (dx, dy) in the middle
            stopAnimation();
            Point centre = new Point(view.getWidth() / 2 + Math.round(distanceX), view.getHeight() / 2 + Math.round(distanceY));
            LatLng target = getProjection().fromScreenLocation(centre);
            applyCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
            scrolled = true;
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (gestureListener != null) {
                gestureListener.onFling(velocityX, velocityY);
            }
            return true;
        }
    }
}
