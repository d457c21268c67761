/*
 * Handles data-load callbacks for a DXDualMapViewFragment; the state, progress and failure hooks
 * are empty, so only a successful load changes anything.
 */
package com.evvavio.views;

import com.velsanix.map.interfaces.DataLoadListener;
import com.velsanix.map.interfaces.MapType;

class DataLoadCallback implements DataLoadListener {

    final DXDualMapViewFragment fragment;

    DataLoadCallback(DXDualMapViewFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onDataLoadStateChanged(int state) {

    }

    @Override
    public void onDataLoadedProgressUpdate(int progress) {

    }

    @Override
    public void onDataLoadedSucceed() {
        // The building opened is fragment.cityCode. The map type becomes outdoor before the
        // listener is told.
        this.fragment.setMapType(MapType.DXMapTypeOutdoor);
        // mapListener is optional; when it is unset the map type still changes but no one is told
        // the cityCode.
        if (this.fragment.mapListener != null) {
            this.fragment.mapListener.onRouteResult(this.fragment.cityCode);
        }

    }

    @Override
    public void onDataLoadedFailed() {

    }
}
