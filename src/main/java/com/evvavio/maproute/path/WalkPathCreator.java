/*
 * Backs DXWalkPath.CREATOR by rebuilding paths through the Parcel constructor. newArray returns an
 * array of the given size filled with nulls.
 */
package com.evvavio.maproute.path;

import android.os.Parcel;
import android.os.Parcelable;

class WalkPathCreator implements Parcelable.Creator<DXWalkPath> {
   @Override
   public DXWalkPath createFromParcel(Parcel parcel) {
      return new DXWalkPath(parcel);
   }

   @Override
   public DXWalkPath[] newArray(int i) {
      return new DXWalkPath[i];
   }
}
