/*
 * Each createFragment call builds a new DXBusNaviViewController, gives it the params inherited
 * from ViewFactory through addPendingCall, and returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;
import com.evvavio.views.ui.DXBusNaviViewController;

public class BusNaviFragmentFactory extends ViewFactory {
    @Override
    public Fragment createFragment() {
        DXBusNaviViewController dXBusNaviViewController = new DXBusNaviViewController();
        dXBusNaviViewController.addPendingCall(params);
        return dXBusNaviViewController;
    }
}
