/*
 * Every createFragment call builds a new AMapDriveSimulateViewController, hands it the params
 * inherited from ViewFactory through addPendingCall, and returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;

public class DriveSimulateFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapDriveSimulateViewController aMapDriveSimulateViewController = new AMapDriveSimulateViewController();
        aMapDriveSimulateViewController.addPendingCall(params);
        return aMapDriveSimulateViewController;
    }
}
