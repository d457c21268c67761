/*
 * Stand-in for the AMap map SDK's Marker. The AMap jars need Android-only native renderer
 * libraries that do not load on the JVM, so the map classes com.evvavio uses are plain stand-ins.
 * A marker kept as an object on the map: its position (or a fixed screen point), icon, anchor and
 * state. The stand-in map does not draw it, but hit-tests taps against its icon's screen box.
 */
package com.amap.api.maps.model;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.Rect;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;

import java.util.List;

public final class Marker {
    private final AMap map;
    private final List<Marker> owner;
    private LatLng position;
    /** Set by setPositionByPixels: the marker then stays at this screen point while the camera moves. */
    private Point screenPoint;
    private BitmapDescriptor icon;
    private final String title;
    private final String snippet;
    private final float anchorU;
    private final float anchorV;
    private float alpha;
    private boolean visible;
    private float zIndex;
    private Animation animation;

    /**
     * Made by AMap.addMarker; owner is the map's list of markers, which remove() leaves.
     */
    public Marker(AMap map, List<Marker> owner, MarkerOptions options) {
        this.map = map;
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.snippet = options.snippet;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.alpha = options.alpha;
        this.visible = options.visible;
        this.zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        if (screenPoint != null) {
            return map.getProjection().fromScreenLocation(screenPoint);
        }
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        this.screenPoint = null;
        map.onMarkerChanged(this);
    }

    public void setPositionByPixels(int x, int y) {
        this.screenPoint = new Point(x, y);
        map.onMarkerChanged(this);
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.onMarkerChanged(this);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.onMarkerChanged(this);
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * Raises the marker above every other marker of its map.
     */
    public void setToTop() {
        float top = zIndex;
        for (Marker m : owner) {
            if (m != this && m.zIndex >= top) {
                top = m.zIndex + 1;
            }
        }
        zIndex = top;
    }

    public void remove() {
        owner.remove(this);
        map.onMarkerChanged(this);
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /**
     * Runs the animation set by setAnimation on the main thread; a TranslateAnimation moves the
     * marker from where it is toward its target, shaped by the animation's interpolator.
     */
    public boolean startAnimation() {
        if (!(animation instanceof TranslateAnimation) || getPosition() == null) {
            return false;
        }
        final LatLng from = getPosition();
        final LatLng to = ((TranslateAnimation) animation).getTarget();
        final boolean onScreen = screenPoint != null;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animation.getDuration());
        if (animation.getInterpolator() != null) {
            animator.setInterpolator(animation.getInterpolator());
        }
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            LatLng p = new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f);
            if (onScreen) {
                screenPoint = map.getProjection().toScreenLocation(p);
            } else {
                position = p;
            }
            map.onMarkerChanged(this);
        });
        animator.start();
        return true;
    }

    /**
     * The icon's box on screen, used by the map for taps and to place the info window; empty when
     * the marker has no icon or position.
     */
    public Rect getScreenBounds() {
        LatLng p = getPosition();
        if (icon == null || icon.getBitmap() == null || p == null) {
            return new Rect();
        }
        Point s = screenPoint != null ? screenPoint : map.getProjection().toScreenLocation(p);
        int w = icon.getBitmap().getWidth();
        int h = icon.getBitmap().getHeight();
        int left = Math.round(s.x - anchorU * w);
        int top = Math.round(s.y - anchorV * h);
        return new Rect(left, top, left + w, top + h);
    }
}
