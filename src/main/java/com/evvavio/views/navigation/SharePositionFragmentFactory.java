/*
 * Serves position-sharing screens. Each createFragment call creates a new
 * DXSharePositionViewController, passes it the params inherited from ViewFactory through
 * addPendingCall, and returns it.
 */
package com.evvavio.views.navigation;

import androidx.fragment.app.Fragment;

import com.velsanix.map.factory.ViewFactory;
import com.evvavio.views.ui.DXSharePositionViewController;

public class SharePositionFragmentFactory extends ViewFactory {
    @Override // com.velsanix.map.factory.ViewFactory
    public Fragment createFragment() {
        DXSharePositionViewController dXSharePositionViewController = new DXSharePositionViewController();
        dXSharePositionViewController.addPendingCall(params);
        return dXSharePositionViewController;
    }
}
