/*
 * LatLonPoint that is also Serializable; the no-argument form sits at 0,0 and the other takes
 * latitude then longitude.
 */
package com.evvavio.utlis;

import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;

public class DXLatLonPoint extends LatLonPoint implements Serializable {
  private static final long serialVersionUID = 5237979599888114036L;
  
  public DXLatLonPoint() {
    super(0.0, 0.0);
  }
  
  public DXLatLonPoint(final double lat, final double lng) {
    super(lat, lng);
  }
  
  /**
   * Android reads this static CREATOR to rebuild the type from a Parcel.
   */
  public static final Parcelable.Creator<DXLatLonPoint> CREATOR = new LatLonPointCreator();
}
