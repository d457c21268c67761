/*
 * Plays camera moves one after another on an AMap by passing itself as the animation callback:
 * start runs the first move and each onFinish runs the next, then reports completion to the
 * CameraCallback. A cancel ends the chain with onCancel; start on an empty queue does nothing.
 */
package com.evvavio.utlis;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

class CameraAnimationQueue implements AMap.CancelableCallback {
  public AMap map;
  public List<CameraMove> moves;
  private CameraCallback callback;
  public int index;
  final MapCameraController controller;
  
  public CameraAnimationQueue(final MapCameraController mapCameraController,final AMap m) {
    super();
    this.controller = mapCameraController;
    this.moves = new ArrayList<CameraMove>();
    this.index = -1;
    this.callback = null;
    this.map = m;
  }
  
  public void clear() {
    this.moves.clear();
  }
  
  public void setCallback(final CameraCallback cb) {
    this.callback = cb;
  }
  
  public void addMove(final CameraMove move) {
    this.moves.add(move);
  }
  
  public void start() {
    if (this.moves.size() > 0) {
      this.index = 0;
      final CameraMove cmd = this.moves.get(0);
      this.map.animateCamera(cmd.update, cmd.duration, this);
    }
  }
  
  @Override
  public void onCancel() {
    if (this.callback != null) {
      this.callback.onCancel();
    }
  }
  
  // runs the next queued move, or reports completion when none is left
  @Override
  public void onFinish() {
    // With three moves index runs 0, 1, 2; the finish after the last makes it 3, not below 3, so
    // completion is reported. After clear() the size is 0, so the running move's finish reports
    // completion.
    ++this.index;
    if (this.index < this.moves.size()) {
      final CameraMove cmd = this.moves.get(this.index);
      this.map.animateCamera(cmd.update, cmd.duration, this);
    }
    else if (this.callback != null) {
      this.callback.onFinish();
    }
  }
}
