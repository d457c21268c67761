/*
 * Serves indoor navigation screens. Each createFragment call makes a new
 * DXIndoorNaviViewController, gives it the ViewFactory params through addPendingCall, and returns
 * it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;
import com.evvavio.views.ui.DXIndoorNaviViewController;

public class IndoorNaviFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        DXIndoorNaviViewController dXIndoorNaviViewController = new DXIndoorNaviViewController();
        dXIndoorNaviViewController.addPendingCall(params);
        return dXIndoorNaviViewController;
    }
}
