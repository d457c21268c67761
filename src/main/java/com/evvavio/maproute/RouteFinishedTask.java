/*
 * Posted to the UI thread by IndoorNaviRouteMode.updateLocation to report the finished route
 * through DXMapApi.
 */
package com.evvavio.maproute;

import com.evvavio.api.DXMapApi;

class RouteFinishedTask implements Runnable {
   final IndoorNaviRouteMode mode;
   RouteFinishedTask(IndoorNaviRouteMode mode) {
      this.mode = mode;
   }
   @Override
   public void run() {
      DXMapApi.getInstance().HandleMapRouteFinished();
   }
}
