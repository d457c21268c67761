/*
 * A minimal view controller that, before the inherited setup runs, stores the shared map fragment
 * from MapViewController so that code running after setupViews can use mapFragment.
 */
package com.evvavio.views.ui;

import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.interfaces.MapViewController;

public class DXUIViewController extends DXBaseViewController {
    DXMapViewFragment mapFragment = null;
    @Override
    protected void setupViews() {
        mapFragment = MapViewController.getInstance().getMapFragment();
        super.setupViews();
    }

}
