/*
 * One step of a walking route: instruction, action, road name, distance, duration, the points
 * along the step, and floor id and name, parceled field by field. It is laid out like
 * DXIndoorWalkStep without the turn direction, and is read back through CREATOR inside DXWalkPath.
 */
package com.evvavio.maproute.path;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvavio.utlis.DXLatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DXWalkStep implements Parcelable {
   public static final Creator<DXWalkStep> CREATOR = new WalkStepCreator();
   protected List<DXLatLonPoint> points = new ArrayList<>();
   protected String instruction;
   protected String action;
   protected String roadName;
   protected float distance;
   protected float duration;
   protected String floorId;
   protected String floorName;

   public DXWalkStep() {
   }

   /**
    * Reads in the order writeToParcel writes: instruction, action, road name, distance, duration,
    * points, floor id, floor name. Both methods must change together, or values land in the wrong
    * fields.
    */
   public DXWalkStep(Parcel in) {
      this.instruction = in.readString();
      this.action = in.readString();
      this.roadName = in.readString();
      this.distance = in.readFloat();
      this.duration = in.readFloat();
      this.points = in.createTypedArrayList(DXLatLonPoint.CREATOR);
      this.floorId = in.readString();
      this.floorName = in.readString();
   }

   /**
    * Returns 0 because no file descriptors are written into the parcel.
    */
   public int describeContents() {
      return 0;
   }

   /**
    * writeTypedList calls each point's own writeToParcel, and the matching read uses
    * DXLatLonPoint.CREATOR.
    */
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.instruction);
      dest.writeString(this.action);
      dest.writeString(this.roadName);
      dest.writeFloat(this.distance);
      dest.writeFloat(this.duration);
      dest.writeTypedList(this.points);
      dest.writeString(this.floorId);
      dest.writeString(this.floorName);
   }

   public String getInstruction() {
      return this.instruction;
   }

   public void setDistance(float distance) {
      this.distance = distance;
   }

   public void setInstruction(String instruction) {
      this.instruction = instruction;
   }

   /**
    * Stores the caller's list itself, so edits to it change this step.
    */
   public void setPoints(List<DXLatLonPoint> points) {
      this.points = points;
   }

   public String getAction() {
      return this.action;
   }

   public void setDuration(float duration) {
      this.duration = duration;
   }

   public void setAction(String action) {
      this.action = action;
   }

   public String getRoadName() {
      return this.roadName;
   }

   public void setRoadName(String roadName) {
      this.roadName = roadName;
   }

   public float getDistance() {
      return this.distance;
   }

   public void setFloorId(String floorId) {
      this.floorId = floorId;
   }

   public float getDuration() {
      return this.duration;
   }

   public void setFloorName(String floorName) {
      this.floorName = floorName;
   }

   public List<DXLatLonPoint> getPoints() {
      return this.points;
   }

   public String getFloorId() {
      return this.floorId;
   }

   public String getFloorName() {
      return this.floorName;
   }
}
