/*
 * Given to popPageInternal when SimulateRouteMode.stop closes the simulation page, holding a
 * reference to that mode.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;

class SimulateStopCallback extends MapCommandCallback {
   final SimulateRouteMode mode;

   SimulateStopCallback(SimulateRouteMode mode) {
      this.mode = mode;
   }

   @Override
   public void run(MapCommand p) {
   }
}
