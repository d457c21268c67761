/*
 * Backs DXIndoorWalkPath.CREATOR by rebuilding paths through the Parcel constructor. newArray
 * returns an array of the given size filled with nulls.
 */
package com.evvavio.maproute.path;

import android.os.Parcel;
import android.os.Parcelable;

class IndoorWalkPathCreator implements Parcelable.Creator<DXIndoorWalkPath> {
   @Override
   public DXIndoorWalkPath createFromParcel(Parcel parcel) {
      return new DXIndoorWalkPath(parcel);
   }

   @Override
   public DXIndoorWalkPath[] newArray(int i) {
      return new DXIndoorWalkPath[i];
   }
}
