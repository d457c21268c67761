/*
 * Serves metro line screens. Every createFragment call creates a fresh AMapMetroLineController,
 * forwards the ViewFactory params through addPendingCall, and returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;
import com.evvavio.views.ui.AMapMetroLineController;

public class MetroLineFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        AMapMetroLineController aMapMetroLineController = new AMapMetroLineController();
        aMapMetroLineController.addPendingCall(params);
        return aMapMetroLineController;
    }
}
