/*
 * Serves subway simulation screens. Each createFragment call creates a new
 * DXSubwaySimulateFragment, queues the ViewFactory params on it through addPendingCall, and
 * returns that fragment.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;
import com.evvavio.views.ui.DXSubwaySimulateFragment;

public class SubwaySimulateFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        DXSubwaySimulateFragment dXSubwaySimulateFragment = new DXSubwaySimulateFragment();
        dXSubwaySimulateFragment.addPendingCall(params);
        return dXSubwaySimulateFragment;
    }
}
