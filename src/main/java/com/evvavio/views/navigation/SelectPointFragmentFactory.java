/*
 * Serves point-selection screens. Each createFragment call builds a fresh
 * AMapSelectPointViewController, forwards the ViewFactory params through addPendingCall, and
 * returns it as the fragment.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;
import com.evvavio.views.ui.AMapSelectPointViewController;

public class SelectPointFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapSelectPointViewController aMapSelectPointViewController = new AMapSelectPointViewController();
        aMapSelectPointViewController.addPendingCall(params);
        return aMapSelectPointViewController;
    }
}
