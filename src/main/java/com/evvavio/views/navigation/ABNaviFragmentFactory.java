/*
 * Builds a new AMapABNaviViewController for each createFragment call, hands it the params
 * inherited from ViewFactory through addPendingCall, and returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;

public class ABNaviFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapABNaviViewController aMapABNaviViewController = new AMapABNaviViewController();
        aMapABNaviViewController.addPendingCall(params);
        return aMapABNaviViewController;
    }
}
