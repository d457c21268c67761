/*
 * Stand-in for the AMap map SDK's LocationSource. The AMap jars need Android-only native renderer
 * libraries that do not load on the JVM, so the map classes com.evvavio uses are plain stand-ins.
 * The app's own position provider: the map activates it when my-location is enabled and is handed
 * fixes through the listener.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
