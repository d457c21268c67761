/*
 * Holds a context, an OnlineLocator and a ResultListener; only the listener has a setter, the rest
 * are package-visible fields.
 */
package com.velsanix.location.engine;

import android.content.Context;

import com.autonavi.indoor.onlinelocation.OnlineLocator;

public class OnlineLocatorHolder {
    Context context = null;
    OnlineLocator onlineLocator;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    ResultListener listener = null;
}
