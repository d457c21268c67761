package com.evvavio.overlay;

import com.amap.api.navi.model.AMapNaviPath;
import com.evvavio.maproute.path.DXWalkPath;

public class WalkNaviPath extends NaviPath {
  private static final long serialVersionUID = 501279062800652831L;
  public int segmentIndex;
  public AMapNaviPath fullPath;
  public DXWalkPath walkPath;
  
  /**
   * segmentIndex -1 means no segment is chosen. copy() carries the three fields declared here
   * over as well; the paths are shared with the copy.
   */
  public WalkNaviPath() {
    this.segmentIndex = -1;
  }
  
  @Override
  public RoutePath copy() {
    final WalkNaviPath path = new WalkNaviPath();
    this.copyTo(path);
    path.segmentIndex = this.segmentIndex;
    path.fullPath = this.fullPath;
    path.walkPath = this.walkPath;
    return path;
  }
  
  @Override
  public Object clone() {
    return this.copy();
  }
}
