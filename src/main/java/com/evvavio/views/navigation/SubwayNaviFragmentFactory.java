/*
 * Serves subway navigation screens. Each createFragment call builds a fresh DXSubwayNaviFragment,
 * gives it the params inherited from ViewFactory through addPendingCall, and returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;
import com.evvavio.views.ui.DXSubwayNaviFragment;

public class SubwayNaviFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        DXSubwayNaviFragment dXSubwayNaviFragment = new DXSubwayNaviFragment();
        dXSubwayNaviFragment.addPendingCall(params);
        return dXSubwayNaviFragment;
    }
}
