/*
 * An indoor walking route: the DXPath distance and duration, plus a list of steps and building,
 * floor and route-name strings. Parceling writes the parent fields first and then the steps. The
 * Parcel constructor reads them back in that same order.
 */
package com.evvavio.maproute.path;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DXIndoorWalkPath extends DXPath implements Parcelable {
   public static final Creator<DXIndoorWalkPath> CREATOR = new IndoorWalkPathCreator();
   private List<DXIndoorWalkStep> steps = new ArrayList<>();
   private String buildingId = "";
   private String floorId = "";
   private String routeName = "";

   public DXIndoorWalkPath() {
   }

   /**
    * super(in) must run first so distance and duration are read before the step list.
    */
   public DXIndoorWalkPath(Parcel in) {
      super(in);
      this.steps = in.createTypedArrayList(DXIndoorWalkStep.CREATOR);
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeTypedList(this.steps);
   }

   public List<DXIndoorWalkStep> getSteps() {
      return this.steps;
   }

   public void setRouteName(String routeName) {
      this.routeName = routeName;
   }

   /**
    * Stores the given list itself, so later changes to it show through getSteps.
    */
   public void setSteps(List<DXIndoorWalkStep> steps) {
      this.steps = steps;
   }

   public String getRouteName() {
      return this.routeName;
   }

   public void setBuildingId(String buildingId) {
      this.buildingId = buildingId;
   }

   public String getBuildingId() {
      return this.buildingId;
   }

   public void setFloorId(String floorId) {
      this.floorId = floorId;
   }

   public String getFloorId() {
      return this.floorId;
   }
}
