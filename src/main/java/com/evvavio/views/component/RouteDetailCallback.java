/*
 * Callbacks for route detail events: queries, region selection, scroll and step changes, refresh.
 */
package com.evvavio.views.component;

import com.apkfuns.jsbridge.module.JBCallback;

public interface RouteDetailCallback {

    void onRouteQuery(JBCallback succCallback, JBCallback failCallback);

    void onRouteSelected(int regionId);

    void onRouteScrolled(int isTop);

    void onRouteStepChanged(int isTop);

    void onRouteRefresh();


}
