/*
 * Lazily created singleton provider; bind only stores the manager, ignores the context and returns
 * 0.
 */
package com.velsanix.location.provider;

import android.content.Context;

public class BasicProvider extends LocationProvider {
    private static volatile BasicProvider instance;

    protected BasicProvider() {
    }

    public static BasicProvider getInstance() {
        // Double-checked locking; volatile makes the unlocked first check see a fully constructed
        // instance.
        if (instance == null) {
            synchronized (BasicProvider.class) {
                if (instance == null) {
                    instance = new BasicProvider();
                }
            }
        }
        return instance;
    }

    public synchronized int bind(ProviderManager configuration, Context context) {
        this.configuration = configuration;
        return 0;
    }

}
