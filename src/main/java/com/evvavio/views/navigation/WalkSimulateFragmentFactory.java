/*
 * Serves walk simulation screens. Each createFragment call creates a fresh
 * AMapWalkSimulateViewController, gives it the ViewFactory params through addPendingCall, and
 * returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;

public class WalkSimulateFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapWalkSimulateViewController aMapWalkSimulateViewController = new AMapWalkSimulateViewController();
        aMapWalkSimulateViewController.addPendingCall(params);
        return aMapWalkSimulateViewController;
    }
}
