/*
 * Serves POI detail screens. Each createFragment call builds a new AMapPoiDetailViewController,
 * hands it the params inherited from ViewFactory through addPendingCall, and returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;
import com.evvavio.views.ui.AMapPoiDetailViewController;

public class PoiDetailFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapPoiDetailViewController aMapPoiDetailViewController = new AMapPoiDetailViewController();
        aMapPoiDetailViewController.addPendingCall(params);
        return aMapPoiDetailViewController;
    }
}
