/*
 * Moves an AMap camera to a point, a point with zoom, or a bounding box, either at once or
 * animated. Animated point moves run as a CameraAnimationQueue whose completion reaches the
 * caller's CameraCallback; bounds moves call AMap directly. setMap must come before any move,
 * since each method reads the map field. Only the latest queue is kept for stopAnimation.
 */
package com.evvavio.utlis;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.foundation.utils.GeoMath;
import com.velsanix.foundation.utils.UiUtils;

public class MapCameraController {
  private AMap map;
  private CameraAnimationQueue animationQueue;
  
  public MapCameraController() {
    this.map = null;
    this.animationQueue = null;
  }
  
  public void setMap(final AMap m) {
    this.map = m;
  }
  
  public void moveToPosition(final double lon, final double lat, final boolean animated, final CameraCallback callback) {
    final LatLng pos = new LatLng(lat, lon);
    // Without animation onFinish runs synchronously before this method returns.
    if (!animated) {
      this.map.moveCamera(CameraUpdateFactory.changeLatLng(pos));
      if (callback != null) {
        callback.onFinish();
      }
      return;
    }
    this.map.getCameraPosition();
    final CameraAnimationQueue q = new CameraAnimationQueue(this,this.map);
    this.animationQueue = q;
    if (callback != null) {
      q.setCallback(callback);
    }
    // A single 350 ms pan; the queue then calls callback.onFinish or onCancel.
    q.addMove(new CameraMove(this,CameraUpdateFactory.changeLatLng(pos), 350, null));
    q.start();
  }
  
  public void animateToPosition(final double lon, final double lat, final float zoom, final double bearing, final boolean animated, final CameraCallback callback) {
    final LatLng pos = new LatLng(lat, lon);
    // The instant path changes only position and zoom; tilt and bearing stay.
    if (!animated) {
      this.map.moveCamera(CameraUpdateFactory.changeLatLng(pos));
      this.map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
      if (callback != null) {
        callback.onFinish();
      }
      return;
    }
    final CameraPosition cur = this.map.getCameraPosition();
    final CameraAnimationQueue q = new CameraAnimationQueue(this,this.map);
    this.animationQueue = q;
    if (callback != null) {
      q.setCallback(callback);
    }
    // level the tilt first, then pan, zoom and turn north only where needed
    q.addMove(new CameraMove(this,CameraUpdateFactory.changeTilt(0.0f), 300, null));
    final double dist = GeoMath.greatCircleDistance(cur.target.longitude, cur.target.latitude, lon, lat);
    // The pan is skipped when the target lies within 10 of the current centre by
    // GeoMath.greatCircleDistance.
    if (dist > 10.0) {
      q.addMove(new CameraMove(this,CameraUpdateFactory.changeLatLng(pos), 500, null));
    }
    if (Math.abs(cur.zoom - zoom) > 0.1) {
      q.addMove(new CameraMove(this,CameraUpdateFactory.zoomTo(zoom), 500, null));
    }
    // angleDiff is the shortest turn back to north as a fraction of 180 degrees: bearing 270 gives
    // 90, then 0.5, so the turn lasts 500 ms; bearings within 1.8 degrees of north give 0.01 or
    // less and are skipped.
    double angleDiff = (cur.bearing <= 180.0f) ? cur.bearing : (360.0f - cur.bearing);
    angleDiff /= 180.0;
    if (angleDiff > 0.01) {
      q.addMove(new CameraMove(this,CameraUpdateFactory.changeBearing(0.0f), (int)(1000.0 * angleDiff), null));
    }
    q.start();
  }
  
  /**
   * Empties the latest queue; the move already running still completes, and its onFinish then
   * finds nothing left and reports completion.
   */
  public void stopAnimation() {
    if (this.animationQueue != null) {
      this.animationQueue.clear();
    }
  }
  
  public void animateToBounds(final BoundingBox bbox, final int left, final int top, final int right, final int bottom) {
    try {
      final LatLng min = new LatLng(bbox.min.lat, bbox.min.lng);
      final LatLng max = new LatLng(bbox.max.lat, bbox.max.lng);
      final LatLngBounds bounds = new LatLngBounds(min, max);
      // Padding comes in dp and is converted to pixels in AMap's left, right, top, bottom order;
      // failures are only printed.
      this.map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds,UiUtils.dpToPx(left), UiUtils.dpToPx(right),UiUtils.dpToPx(top), UiUtils.dpToPx(bottom)));
    }
    catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }
  
  /**
   * Padding parameters here run left, right, top, bottom, unlike animateToBounds, which takes
   * left, top, right, bottom.
   */
  public void animateToBoundsWithCallback(final BoundingBox bbox, final int left, final int right, final int top, final int bottom, final boolean animated, final CameraCallback callback) {
    try {
      final LatLng min = new LatLng(bbox.min.lat, bbox.min.lng);
      final LatLng max = new LatLng(bbox.max.lat, bbox.max.lng);
      final LatLngBounds bounds = new LatLngBounds(min, max);
      final CameraUpdate update = CameraUpdateFactory.newLatLngBoundsRect(bounds,UiUtils.dpToPx(left), UiUtils.dpToPx(right),UiUtils.dpToPx(top), UiUtils.dpToPx(bottom));
      if (!animated) {
        this.map.moveCamera(update);
        if (callback != null) {
          callback.onFinish();
        }
        return;
      }
      this.map.animateCamera(update, new AMap.CancelableCallback() {
        @Override
        public void onFinish() {
          if (callback != null) {
            callback.onFinish();
          }
        }

        @Override
        public void onCancel() {
          if (callback != null) {
            callback.onCancel();
          }
        }
      });
    }
    catch (Throwable throwable) {
      throwable.printStackTrace();
      // Reports finish even when the move fails, so a caller waiting on the callback is not left
      // waiting.
      if (callback != null) {
        callback.onFinish();
      }
    }
  }
  
}
