/*
 * Serves screens that show POIs. Every createFragment call makes a new AMapShowPoisViewController,
 * hands it the ViewFactory params through addPendingCall, and returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;
import com.evvavio.views.ui.AMapShowPoisViewController;

public class ShowPoisFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapShowPoisViewController aMapShowPoisViewController = new AMapShowPoisViewController();
        aMapShowPoisViewController.addPendingCall(params);
        return aMapShowPoisViewController;
    }
}
