package com.velsanix.map.fragment;

import android.os.Handler;
import android.os.Message;

import com.velsanix.map.interfaces.MapCommand;

/**
 * Handler that hands map commands over to the fragment on its looper.
 */
class WebMapMessageHandler extends Handler {
    final DXWebMapViewFragment fragment;

    WebMapMessageHandler(DXWebMapViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        // Only what 0 is handled. Its obj must be a MapCommand or the cast throws; other message
        // codes are ignored.
        if (message.what == 0) {
            // Dispatch the command to the fragment
            MapCommand command = (MapCommand) message.obj;
            this.fragment.dispatchMapEvent(command);
        }
    }
}
