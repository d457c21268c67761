/*
 * JavaScript module named "poi" exposed to the place detail page. Each bridge method looks up the
 * hosting DXPoiDetailView and does nothing when either the view or its listener is missing.
 * onPoiClick repackages the clicked place's longitude, latitude, text, floor id, place id and
 * building id into a "showPoi" MapCommand and passes it to the listener's onPoiResult.
 * onWebViewInited forwards to the listener's onClosed.
 */
package com.evvavio.views.component;

import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;
import com.velsanix.map.interfaces.MapCommand;

public class DXPoiDetailViewJsBridge extends JsModule {
    @Override
    public String getModuleName() {
        return "poi";
    }

    @JSBridgeMethod
    public void onPoiClick(JBMap jsonMap, JBCallback callback, JBCallback errCallback) {
        // The cast matches the registration done in DXPoiDetailView's constructor, which installs
        // this class as the bridge module.
        DXPoiDetailView webView = (DXPoiDetailView) getWebView();
        if (webView != null && webView.listener != null) {
            double lng = jsonMap.getDouble("lon");
            double lat = jsonMap.getDouble("lat");
            String name = jsonMap.getString("text");
            String floorId = jsonMap.getString("floorId");
            String poiId = jsonMap.getString("poiId");
            String bdid = jsonMap.getString("bdid");
            // The command is filled by reading each key from the page's map again, with the same
            // key names on both sides, so the page's field names pass through unchanged.
            MapCommand map = MapCommand.create("showPoi");
            map.put("lon", jsonMap.getDouble("lon"));
            map.put("lat", jsonMap.getDouble("lat"));
            map.put("text", (Object) jsonMap.getString("text"));
            map.put("floorId", (Object) jsonMap.getString("floorId"));
            map.put("poiId", (Object) jsonMap.getString("poiId"));
            map.put("bdid", (Object) jsonMap.getString("bdid"));

            webView.listener.onPoiResult(map);
        }
    }

    @JSBridgeMethod
    public void onWebViewInited(JBCallback callback, JBCallback errCallback) {
        DXPoiDetailView webView = (DXPoiDetailView) getWebView();
        if (webView != null && webView.listener != null) {
            webView.listener.onClosed();
        }
    }
}
