/*
 * Serves extra POI screens. Each createFragment call creates a fresh AMapPoiExtraViewController,
 * queues the ViewFactory params on it through addPendingCall, and returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;
import com.evvavio.views.ui.AMapPoiExtraViewController;

public class PoiExtraFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapPoiExtraViewController aMapPoiExtraViewController = new AMapPoiExtraViewController();
        aMapPoiExtraViewController.addPendingCall(params);
        return aMapPoiExtraViewController;
    }
}
