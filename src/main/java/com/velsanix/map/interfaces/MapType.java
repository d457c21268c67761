/*
 * Map kinds, each carrying a fixed integer code returned by getCode.
 */
package com.velsanix.map.interfaces;

public enum MapType {
   DXMapTypeIndoor(0),
   DXMapTypeOutdoor(1);

   private int code;

   private MapType(int code) {
      this.code = code;
   }

   public int getCode() {
      return this.code;
   }

}
