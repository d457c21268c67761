/*
 * Each createFragment call creates a fresh AMapDriveNaviViewController, passes it the ViewFactory
 * params through addPendingCall, and returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;

public class DriveNaviFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapDriveNaviViewController aMapDriveNaviViewController = new AMapDriveNaviViewController();
        aMapDriveNaviViewController.addPendingCall(params);
        return aMapDriveNaviViewController;
    }
}
