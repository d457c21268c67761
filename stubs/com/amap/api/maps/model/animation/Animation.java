/*
 * Stand-in for the AMap map SDK's marker Animation. The AMap jars need Android-only native renderer
 * libraries that do not load on the JVM, so the map classes com.evvavio uses are plain stand-ins.
 * Duration and easing of a marker animation; Marker.startAnimation runs it.
 */
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {
    private long duration = 250;
    private Interpolator interpolator;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public long getDuration() {
        return duration;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }
}
