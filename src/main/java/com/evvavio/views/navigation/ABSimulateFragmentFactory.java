/*
 * Each createFragment call makes a fresh AMapABSimulateViewController, queues the ViewFactory
 * params on it through addPendingCall, and returns it as the fragment.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;

public class ABSimulateFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapABSimulateViewController aMapABSimulateViewController = new AMapABSimulateViewController();
        aMapABSimulateViewController.addPendingCall(params);
        return aMapABSimulateViewController;
    }
}
