/*
 * Same behaviour as PopPageCallback, but handed to a keep-alive page's onBind. Running it pops the
 * top fragment and reports the count from before the pop.
 */
package com.velsanix.map.interfaces;

class PopPageRetryCallback extends MapCommandCallback {
   final MapViewController owner;
   final MapCommandCallback callback;
   final int pageCount;

   PopPageRetryCallback(MapViewController owner, MapCommandCallback callback, int pageCount) {
      this.owner = owner;
      this.callback = callback;
      this.pageCount = pageCount;
   }

   @Override
   public void run(MapCommand cmd) {
      this.owner.popFragment();
      if (this.callback != null) {
         MapCommand cmd1 = new MapCommand();
         cmd1.put("pageCount", this.pageCount);
         this.callback.run(cmd1);
      }

   }
}
