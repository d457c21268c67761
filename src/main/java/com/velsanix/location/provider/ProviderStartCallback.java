/*
 * Links sequential provider startup. On errorCode 0 it drops the provider that just started, which
 * is the head of the shared list, and has the manager start the next one. Any other code goes to
 * the manager's listener and ends the chain.
 */
package com.velsanix.location.provider;

import java.util.ArrayList;

class ProviderStartCallback implements ProviderCallback {
    final ProviderManager manager;
    final ArrayList list;

    ProviderStartCallback(ProviderManager manager, ArrayList list) {
        this.manager = manager;
        this.list = list;
    }

    @Override
    public void onResult(int errorCode, String msg) {
        if (errorCode == 0) {
            // The list is shared and mutated in place, so each success shortens it by one until it
            // is empty.
            list.remove(0);
            manager.startProviders(list);
        } else {
            if (manager.listener != null) {
                manager.listener.onError(errorCode);
            }
        }
    }
}
