/*
 * Serves browse screens. Each createFragment call creates a new AMapBrowseViewController, passes
 * it the ViewFactory params through addPendingCall, and returns that controller as the fragment.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;
import com.evvavio.views.ui.AMapBrowseViewController;

public class BrowseFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapBrowseViewController aMapBrowseViewController = new AMapBrowseViewController();
        aMapBrowseViewController.addPendingCall(params);
        return aMapBrowseViewController;
    }
}
