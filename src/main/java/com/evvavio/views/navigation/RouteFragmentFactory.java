/*
 * Serves route screens. Each createFragment call makes a new AMapRouteViewController, passes it
 * the params inherited from ViewFactory through addPendingCall, and returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;
import com.evvavio.views.ui.AMapRouteViewController;

public class RouteFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapRouteViewController aMapRouteViewController = new AMapRouteViewController();
        aMapRouteViewController.addPendingCall(params);
        return aMapRouteViewController;
    }
}
