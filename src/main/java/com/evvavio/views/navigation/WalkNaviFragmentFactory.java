/*
 * Each createFragment call builds a new AMapWalkNaviViewController, forwards the params inherited
 * from ViewFactory through addPendingCall, and returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;

public class WalkNaviFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapWalkNaviViewController aMapWalkNaviViewController = new AMapWalkNaviViewController();
        aMapWalkNaviViewController.addPendingCall(params);
        return aMapWalkNaviViewController;
    }
}
