/*
 * Every createFragment call creates a new AMapTaxiSimulateFragment, hands it the ViewFactory
 * params through addPendingCall, and returns it as the fragment.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;

public class TaxiSimulateFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapTaxiSimulateFragment aMapTaxiSimulateFragment = new AMapTaxiSimulateFragment();
        aMapTaxiSimulateFragment.addPendingCall(params);
        return aMapTaxiSimulateFragment;
    }
}
