/*
 * A walking route: the DXPath distance and duration plus a list of DXWalkStep, parceled with the
 * parent fields first and then the steps.
 */
package com.evvavio.maproute.path;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DXWalkPath extends DXPath implements Parcelable {
   public static final Creator<DXWalkPath> CREATOR = new WalkPathCreator();
   private List<DXWalkStep> steps = new ArrayList<>();

   public DXWalkPath() {
   }

   /**
    * super(in) reads distance and duration before the steps, matching the order in writeToParcel.
    */
   public DXWalkPath(Parcel in) {
      super(in);
      this.steps = in.createTypedArrayList(DXWalkStep.CREATOR);
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeTypedList(this.steps);
   }

   public List<DXWalkStep> getSteps() {
      return this.steps;
   }

   /**
    * Keeps the given list itself, not a copy.
    */
   public void setSteps(List<DXWalkStep> steps) {
      this.steps = steps;
   }
}
