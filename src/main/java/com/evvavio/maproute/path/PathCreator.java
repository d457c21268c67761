/*
 * Backs DXPath.CREATOR by rebuilding paths through the Parcel constructor. newArray returns an
 * array filled with nulls.
 */
package com.evvavio.maproute.path;

import android.os.Parcel;
import android.os.Parcelable;

class PathCreator implements Parcelable.Creator<DXPath> {
   @Override
   public DXPath createFromParcel(Parcel parcel) {
      return new DXPath(parcel);
   }

   @Override
   public DXPath[] newArray(int i) {
      return new DXPath[i];
   }
}
