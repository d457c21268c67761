/*
 * Forwards map gestures to the controller's optional gestureListener. Double tap, down, long
 * press, single tap and up each call onFinished on it. Fling, scroll and map-stable events are
 * ignored.
 */
package com.evvavio.views.navigation;

import com.amap.api.maps.model.AMapGestureListener;

class GestureListener implements AMapGestureListener {
    final AMapBaseViewController controller;

    GestureListener(AMapBaseViewController controller) {
        this.controller = controller;
    }

    @Override // com.amap.api.maps.model.AMapGestureListener
    public void onDoubleTap(float x, float y) {
        // With no gestureListener set, every forwarding callback here skips the call instead of
        // failing.
        if (controller.gestureListener != null) {
            controller.gestureListener.onFinished();
        }
    }

    @Override // com.amap.api.maps.model.AMapGestureListener
    public void onDown(float x, float y) {
        if (controller.gestureListener != null) {
            controller.gestureListener.onFinished();
        }
    }

    /**
     * Fling carries only velocities and does not notify gestureListener; only callbacks that
     * report a touch point call onFinished.
     */
    @Override // com.amap.api.maps.model.AMapGestureListener
    public void onFling(float velocityX, float velocityY) {
    }

    @Override // com.amap.api.maps.model.AMapGestureListener
    public void onLongPress(float x, float y) {
        if (controller.gestureListener != null) {
            controller.gestureListener.onFinished();
        }
    }

    /**
     * Map-stable events are dropped, so a camera settling by itself never calls onFinished.
     */
    @Override // com.amap.api.maps.model.AMapGestureListener
    public void onMapStable() {
    }

    /**
     * Scroll distances are ignored, so only the down and up around a drag reach gestureListener.
     */
    @Override // com.amap.api.maps.model.AMapGestureListener
    public void onScroll(float distanceX, float distanceY) {
    }

    @Override // com.amap.api.maps.model.AMapGestureListener
    public void onSingleTap(float x, float y) {
        if (controller.gestureListener != null) {
            controller.gestureListener.onFinished();
        }
    }

    @Override // com.amap.api.maps.model.AMapGestureListener
    public void onUp(float x, float y) {
        if (controller.gestureListener != null) {
            controller.gestureListener.onFinished();
        }
    }
}
