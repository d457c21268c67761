/*
 * Callbacks through which DataLoader's handlers report success, failure, state and progress.
 */
package com.velsanix.map.interfaces;

public interface DataLoadListener {
   void onDataLoadedSucceed();

   void onDataLoadedFailed();

   void onDataLoadStateChanged(int state);

   void onDataLoadedProgressUpdate(int progress);
}
