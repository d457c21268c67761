/*
 * Passes each progress value this ProgressListener receives, unchanged, to the singleton
 * DXPopupWindowManager through updateProgress.
 */
package com.evvavio.views;

import com.velsanix.map.interfaces.ProgressListener;
import com.evvavio.dialog.DXPopupWindowManager;

class PopupWindowCallback implements ProgressListener {

    final DXDualMapViewFragment fragment;

    PopupWindowCallback(DXDualMapViewFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onProgress(int progress) {
        DXPopupWindowManager.getInstance().updateProgress(progress);
    }

}
