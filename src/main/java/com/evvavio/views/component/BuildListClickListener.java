/*
 * Click handler that asks the map to open the building list by sending an openBuildList command
 * carrying the building id from MapConfig.
 */
package com.evvavio.views.component;

import android.view.View;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;
import com.evvavio.utlis.ViewUtils;

class BuildListClickListener implements View.OnClickListener {

    final DXCurrBuildingView outerView;

    BuildListClickListener(DXCurrBuildingView v) {
        outerView = v;
    }

    @Override
    public void onClick(View v) {
        // Drops repeated taps that arrive in quick succession, as judged by ViewUtils.isFastClick.
        if (ViewUtils.isFastClick())
            return;
        MapCommand command = MapCommand.create("openBuildList");
        command.put("bdid", (Object) MapConfig.getInstance().buildingId);
        DXMapApi.getInstance().runCommand(command);
    }
}
