/*
 * On click, asks the map to open the create-share-group page. The command carries the app key, an
 * encoded per-device user id, and location fields from the integrated location manager's latest
 * result. The device id is read from private SharedPreferences and created the first time it is
 * needed, so later clicks reuse the same id.
 */
package com.evvavio.views.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.velsanix.foundation.utils.CodecUtils;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;
import com.evvavio.utlis.ViewUtils;

import java.util.UUID;

/**
 * 创建共享组队点击监听器
 */
class CreateShareGroupClickListener implements View.OnClickListener {

    final AMapBrowseViewController controller;

    CreateShareGroupClickListener(AMapBrowseViewController parent) {
        controller = parent;
    }

    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        MapCommand command = new MapCommand();
        command.command = "openCreateShareGroup";
        SharedPreferences sharedPreferences = controller.getContext().getSharedPreferences("userID", Context.MODE_PRIVATE);
        // The literal string "null" is the default value, so both a missing key and a stored
        // "null" lead to a new id.
        String userId = sharedPreferences.getString("device", "null");
        if (userId.equals("null")) {
            // A random UUID becomes the device id. commit writes it synchronously, so it is stored
            // before the command is sent.
            userId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("device", userId);
            editor.commit();
        }
        // Only the encoded form goes into the command; the raw UUID stays in preferences.
        userId = CodecUtils.encode(userId);
        command.put("token", MapConfigManager.getInstance().getAppKey());
        command.put("userId", userId);
        // Location values are read from mLocationResult as it stands at click time; resultId is
        // sent as bdid and resultName as floorId.
        command.put("lng", DXIntegratedLocationManager.getInstance().mLocationResult.longitude);
        command.put("lat", DXIntegratedLocationManager.getInstance().mLocationResult.latitude);
        command.put("bdid", DXIntegratedLocationManager.getInstance().mLocationResult.resultId);
        command.put("floorId", DXIntegratedLocationManager.getInstance().mLocationResult.resultName);
        DXMapApi.getInstance().runCommand(command);
    }
}
