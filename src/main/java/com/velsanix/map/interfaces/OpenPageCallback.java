/*
 * Used by popAndOpenPage; after the pop it opens the stored page with the stored parameters and
 * ignores the pop's response.
 */
package com.velsanix.map.interfaces;

class OpenPageCallback extends MapCommandCallback {
   final MapViewController owner;
   final String key;
   final MapCommand params;

   OpenPageCallback(MapViewController owner, String key, MapCommand params) {
      this.owner = owner;
      this.key = key;
      this.params = params;
   }

   @Override
   public void run(MapCommand response) {
      this.owner.openPage2(this.key, this.params);
   }
}
