/*
 * Tracking modes, each paired with a fixed integer code returned by getCode.
 */
package com.velsanix.map.interfaces;

public enum UserTrackingMode {
   DXUserTrackingModeNone(0),
   DXUserTrackingModeFollow(1),
   DXUserTrackingModeFollowWithHeading(2);

   private int code;

   private UserTrackingMode(int code) {
      this.code = code;
   }

   public int getCode() {
      return this.code;
   }

}
