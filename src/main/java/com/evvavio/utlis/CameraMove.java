/*
 * One queued camera step: the AMap CameraUpdate to apply and its animation duration in
 * milliseconds, which CameraAnimationQueue passes to AMap.animateCamera.
 */
package com.evvavio.utlis;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;

class CameraMove {
  public CameraUpdate update;
  public int duration;
  public AMap.CancelableCallback callback;
  final MapCameraController controller;
  
  public CameraMove(final MapCameraController mapCameraController, final CameraUpdate u, final int d, final AMap.CancelableCallback cb) {
    super();
    this.controller = mapCameraController;
    this.update = u;
    this.duration = d;
    this.callback = cb;
  }
}
