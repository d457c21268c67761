package com.velsanix.location.util;

import android.os.Handler;

import com.velsanix.location.api.LocationState;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends one message to every handler of a listener list. Each handler gets its own Message; the
 * list is copied under its lock first, so listeners may be added or removed meanwhile.
 */
public class HandlerUtils {

    /** Result of a locator that goes through route matching. */
    public static final int MSG_LOCATION_RESULT = 210;
    /** Result of a locator that is passed on as it is. */
    public static final int MSG_LOCATION_DIRECT = 222;

    public static void sendEmptyMessage(List handlers, int what) {
        for (Handler handler : copy(handlers)) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void sendMessage(List handlers, int what, Object obj) {
        for (Handler handler : copy(handlers)) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * Sends a locator result as 210, or as 222 when direct. The tag is only logged.
     */
    public static void sendLocation(List handlers, boolean direct, LocationState result, String tag) {
        if (tag != null && tag.length() > 0) {
            com.velsanix.foundation.utils.DebugLog.log("location result " + tag);
        }
        sendMessage(handlers, direct ? MSG_LOCATION_DIRECT : MSG_LOCATION_RESULT, result);
    }

    @SuppressWarnings("unchecked")
    private static List<Handler> copy(List handlers) {
        if (handlers == null) {
            return new ArrayList<>();
        }
        synchronized (handlers) {
            return new ArrayList<Handler>(handlers);
        }
    }
}
