// Stand-in for the AutoNavi indoor SDK's locator base class (com.autonavi.indoor, not served):
// only the members the project's locators use, so they compile and run on this host.
package com.autonavi.indoor.location;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Base of a locator: it runs while started (mIsLocating) and enabled by its manager (mIsEnable),
 * and sends its results to the registered outer handlers.
 */
public abstract class ILocator {
    public boolean mIsLocating = false;
    public boolean mIsEnable = false;
    public final ArrayList<Handler> mOutterHandlers = new ArrayList<>();

    public abstract boolean start();

    public abstract void stop();

    public boolean isLocating() {
        return mIsLocating && mIsEnable;
    }

    public void setEnable(boolean enable) {
        mIsEnable = enable;
    }

    /** Ends locating and forgets the outer handlers. */
    public void fini() {
        mIsLocating = false;
        synchronized (mOutterHandlers) {
            mOutterHandlers.clear();
        }
    }

    public void registerListener(Handler handler) {
        synchronized (mOutterHandlers) {
            if (handler != null && !mOutterHandlers.contains(handler)) {
                mOutterHandlers.add(handler);
            }
        }
    }

    public void unregisterListener(Handler handler) {
        synchronized (mOutterHandlers) {
            mOutterHandlers.remove(handler);
        }
    }
}
