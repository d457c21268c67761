/*
 * Serves indoor simulation screens. Each createFragment call makes a new
 * DXIndoorSimulateViewController, hands it the params inherited from ViewFactory through
 * addPendingCall, and returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;
import com.evvavio.views.ui.DXIndoorSimulateViewController;

public class IndoorSimulateFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        DXIndoorSimulateViewController dXIndoorSimulateViewController = new DXIndoorSimulateViewController();
        dXIndoorSimulateViewController.addPendingCall(params);
        return dXIndoorSimulateViewController;
    }
}
