/*
 * Callback for a POI detail view being closed or delivering a MapCommand result.
 */
package com.evvavio.views.component;

import com.velsanix.map.interfaces.MapCommand;

public interface PoiDetailCallback {

    void onClosed();

    void onPoiResult(MapCommand command);

}
