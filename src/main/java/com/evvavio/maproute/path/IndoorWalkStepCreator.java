/*
 * Backs DXIndoorWalkStep.CREATOR by rebuilding steps through the Parcel constructor. newArray
 * returns an array of the given size filled with nulls.
 */
package com.evvavio.maproute.path;

import android.os.Parcel;
import android.os.Parcelable;

class IndoorWalkStepCreator implements Parcelable.Creator<DXIndoorWalkStep> {
   @Override
   public DXIndoorWalkStep createFromParcel(Parcel parcel) {
      return new DXIndoorWalkStep(parcel);
   }

   @Override
   public DXIndoorWalkStep[] newArray(int i) {
      return new DXIndoorWalkStep[i];
   }
}
