package com.evvavio.api;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.dialog.DXPopupWindowManager;

/**
 * The map SDK as the host app sees it: passes the map's messages on to the host's
 * DXEvvaVioListener, starts host screens by class name, and shows the loading window while map
 * data loads.
 */
public class EvvaVio {

    /** Request code of the QR scan screen; its result comes back to the host activity under it. */
    public static final int QRSCAN_REQUEST_CODE = 2001;

    private static EvvaVio instance = null;

    /** Floor id of the last QR-code position, used for fixes that carry no floor of their own. */
    public String strFlid = "";

    /** The host's listener; messages are dropped while it is null. */
    public DXEvvaVioListener listener = null;

    /** True while the host is switching to another building. */
    private boolean isChangeBuilding = false;

    public static EvvaVio getInstance() {
        if (instance == null) {
            instance = new EvvaVio();
        }
        return instance;
    }

    public boolean getIsChangeBuilding() {
        return isChangeBuilding;
    }

    public void nofityMessageUpdate(int type, String message) {
        if (listener != null) {
            listener.onMessageUpdate(type, message);
        }
    }

    /** The map page could not start; the code tells the host why. */
    public void notifyMapInitFailed(int code, String message) {
        nofityMessageUpdate(code, message);
    }

    /** The map page did not answer in time. */
    public void notifyMapViewTimeOut(int code, String message) {
        nofityMessageUpdate(code, message);
    }

    /** The map's last page was left; afterAction is 1 when a building change asked for it. */
    public void notifyPageGoback(int afterAction) {
        if (listener != null) {
            listener.onPageGoBack(afterAction);
        }
    }

    /**
     * Shows (show true) or closes the loading window over the map while the data of the building
     * or floor dataId loads.
     */
    public void showMapLoadingImg(String dataId, boolean show) {
        if (!show) {
            dismissGifWindow();
            return;
        }
        View anchor = null;
        DXMapViewFragment mapFragment = MapViewController.getInstance().getMapFragment();
        if (mapFragment != null) {
            anchor = mapFragment.getView();
        }
        FragmentActivity activity = MapViewController.getInstance().activity;
        if (anchor == null && activity != null) {
            anchor = activity.getWindow().getDecorView();
        }
        if (anchor != null) {
            DXPopupWindowManager.getInstance().showPopup(anchor, dataId, Gravity.CENTER, 0, 0, DXPopupWindowManager.popupStyle);
        }
    }

    public void dismissGifWindow() {
        DXPopupWindowManager.getInstance().dismiss();
    }

    /**
     * Starts the host activity named activityClassName for a result under requestCode. Nothing
     * starts without a map activity or a name, or when the host has no such activity.
     */
    public void startActivityByName(String activityClassName, int requestCode) {
        FragmentActivity activity = MapViewController.getInstance().activity;
        if (activity == null || activityClassName == null || activityClassName.length() == 0) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, activityClassName);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e("EvvaVio", "no activity " + activityClassName);
        }
    }
}
