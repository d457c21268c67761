/*
 * Backs DXWalkStep.CREATOR by rebuilding steps through the Parcel constructor. newArray returns an
 * array of the given size filled with nulls.
 */
package com.evvavio.maproute.path;

import android.os.Parcel;
import android.os.Parcelable;

class WalkStepCreator implements Parcelable.Creator<DXWalkStep> {
   @Override
   public DXWalkStep createFromParcel(Parcel parcel) {
      return new DXWalkStep(parcel);
   }

   @Override
   public DXWalkStep[] newArray(int i) {
      return new DXWalkStep[i];
   }
}
