/*
 * Each createFragment call makes a fresh AMapTaxiNaviFragment, passes it the params inherited from
 * ViewFactory through addPendingCall, and returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;

public class TaxiNaviFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapTaxiNaviFragment aMapTaxiNaviFragment = new AMapTaxiNaviFragment();
        aMapTaxiNaviFragment.addPendingCall(params);
        return aMapTaxiNaviFragment;
    }
}
