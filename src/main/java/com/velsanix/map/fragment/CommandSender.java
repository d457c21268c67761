package com.velsanix.map.fragment;

import androidx.lifecycle.Lifecycle;

import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.navigation.plugins.api.JSBridge;

/**
 * Runs off the UI thread, polling pageLoaded every 100 ms. An interrupt or the fragment's destroy
 * ends the wait unsent. The command is then sent with its name under method.
 */
class CommandSender implements Runnable {
    final DXWebMapViewFragment fragment;
    final MapCommand command;

    CommandSender(DXWebMapViewFragment fragment, MapCommand command) {
        this.fragment = fragment;
        this.command = command;
    }

    @Override
    public void run() {
        // wait until the page has been loaded before sending the command
        while (!fragment.pageLoaded) {
            if (fragment.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Read only after pageLoaded becomes true.
        JSBridge jb = fragment.cordovaFragment.mJSBridge;
        if (jb != null) {
            MapCommand mc = command.copy();
            mc.put("method", command.command);
            jb.onMessageTransmitted(mc.params);
        }
    }
}
