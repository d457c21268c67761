/*
 * Travel modes with fixed codes; resolveTripMode compares getCode with MapConfig.tripModes
 * entries.
 */
package com.velsanix.map.interfaces;

public enum TripMode {
   TripModeTypeDrive(0),
   TripModeTypeBus(1),
   TripModeTypeWalk(2),
   TripModeTypeIndoor(3),
   TripModeTypeTaxi(4),
   TripModeTypeSubway(5),
   TripModeTypeAB(6);

   private int code;

   private TripMode(int code) {
      this.code = code;
   }

   public int getCode() {
      return this.code;
   }

}
