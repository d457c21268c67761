/*
 * Forwards touch gestures on the map to the fragment's touchListener. Down, up, single tap, double
 * tap and long press each call onTrackingModeReset when a listener is set; fling, scroll and
 * map-stable events are ignored. The listener is read from the fragment on every event, so a later
 * setTouchListener takes effect without registering this class again.
 */
package com.evvavio.views;

import com.amap.api.maps.model.AMapGestureListener;

    class GestureListener implements AMapGestureListener {
        DXAMapViewFragment fragment;
        public GestureListener(DXAMapViewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDoubleTap(float v, float v1) {
            // Each call sits behind a null check, so with no listener set a touch only moves the
            // map.
            if (fragment.touchListener != null) {
                fragment.touchListener.onTrackingModeReset();
            }
        }

        @Override
        public void onSingleTap(float v, float v1) {
            if (fragment.touchListener != null) {
                fragment.touchListener.onTrackingModeReset();
            }
        }

        @Override
        public void onFling(float v, float v1) {

        }

        @Override
        public void onScroll(float v, float v1) {

        }

        @Override
        public void onLongPress(float v, float v1) {
            if (fragment.touchListener != null) {
                fragment.touchListener.onTrackingModeReset();
            }
        }

        @Override
        public void onDown(float v, float v1) {
            if (fragment.touchListener != null) {
                fragment.touchListener.onTrackingModeReset();
            }
        }

        @Override
        public void onUp(float v, float v1) {
            if (fragment.touchListener != null) {
                fragment.touchListener.onTrackingModeReset();
            }
        }

        @Override
        public void onMapStable() {

        }
    }
