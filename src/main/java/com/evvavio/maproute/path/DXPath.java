/*
 * Base route summary holding a float distance and a long duration, parceled in that order. The
 * walk path subclasses write these first and then their steps.
 */
package com.evvavio.maproute.path;

import android.os.Parcel;
import android.os.Parcelable;

public class DXPath implements Parcelable {
   public static final Creator<DXPath> CREATOR = new PathCreator();
   private float distance;
   private long duration;

   public DXPath() {
   }

   /**
    * The reading order must match writeToParcel: the float first, then the long.
    */
   public DXPath(Parcel in) {
      this.distance = in.readFloat();
      this.duration = in.readLong();
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel dest, int flags) {
      dest.writeFloat(this.distance);
      dest.writeLong(this.duration);
   }

   public void setDistance(float distance) {
      this.distance = distance;
   }

   public void setDuration(long duration) {
      this.duration = duration;
   }

   public float getDistance() {
      return this.distance;
   }

   public long getDuration() {
      return this.duration;
   }
}
