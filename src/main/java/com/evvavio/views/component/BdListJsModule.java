/*
 * Registers a JavaScript bridge module named bdList whose refreshBdList call from the page
 * triggers the owning DXMetroLine's action callback.
 */
package com.evvavio.views.component;

import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;

public class BdListJsModule extends JsModule {
    @Override
    public String getModuleName() {
        return "bdList";
    }

    @JSBridgeMethod
    public void refreshBdList(JBCallback succCallback, JBCallback failCallback) {
        DXMetroLine metroLine = (DXMetroLine) getWebView();
        // Does nothing when there is no web view or no callback registered.
        if (metroLine != null && metroLine.callback != null) {
            metroLine.callback.onActionTriggered();
        }
    }
}
