/*
 * Given to popPageInternal when IndoorNaviRouteMode.stop closes the navigation page, holding a
 * reference to that mode.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;

class NaviStopCallback extends MapCommandCallback {
   final IndoorNaviRouteMode mode;

   NaviStopCallback(IndoorNaviRouteMode mode) {
      this.mode = mode;
   }

   @Override
   public void run(MapCommand p) {
   }
}
