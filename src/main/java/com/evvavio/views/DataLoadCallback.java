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
        // Stores the building ID where FragmentMapCallback.onStart reads it back. The map type
        // then becomes outdoor before the listener is told.
        this.fragment.indoorMap.loadListener = this.fragment.buildingId;
        this.fragment.setMapType(MapType.DXMapTypeOutdoor);
        if (this.fragment.buildingListener != null) {
            this.fragment.buildingListener.onBuildingSelected(this.fragment.buildingId);
        }

    }

    @Override
    public void onDataLoadedFailed() {

    }
}
