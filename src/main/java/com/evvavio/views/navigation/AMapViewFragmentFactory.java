/*
 * Creates a new DXAMapViewFragment on every createFragment call, forwards the params inherited
 * from ViewFactory to it through addPendingCall, and then hands it back.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;
import com.evvavio.views.DXAMapViewFragment;

public class AMapViewFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        DXAMapViewFragment dXAMapViewFragment = new DXAMapViewFragment();
        dXAMapViewFragment.addPendingCall(params);
        return dXAMapViewFragment;
    }
}
