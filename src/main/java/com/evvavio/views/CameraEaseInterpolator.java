/*
 * Maps animation progress to a value that climbs on a quadratic curve from 0 to 0.5 at p = 0.5,
 * then drops on a circular arc back to 0 at p = 1.
 */
package com.evvavio.views;

import android.view.animation.Interpolator;

class CameraEaseInterpolator implements Interpolator {

    final DXAMapViewFragment fragment;

    CameraEaseInterpolator(DXAMapViewFragment parent) {
        this.fragment = parent;
    }

    // rises to 0.5 at the midpoint, then falls back to 0
    @Override
    public float getInterpolation(float p) {
        double value = p;
        double result;
        // Example: p = 0.25 gives 0.5 - 2 * 0.0625 = 0.375, while p = 0.75 gives 0.5 -
        // sqrt(0.1875), about 0.067.
        if (value <= 0.5D) {
            double distance = 0.5D - value;
            result = 0.5D - 2.0D * distance * distance;
        } else {
            result = 0.5D - Math.sqrt((p - 0.5F) * (1.5F - p));
        }
        return (float) result;
    }
}
