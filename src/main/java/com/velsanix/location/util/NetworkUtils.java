package com.velsanix.location.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velsanix.foundation.utils.AppConfig;

/**
 * The current connection and whether a download may use it.
 */
public class NetworkUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /** Allowed-network settings of a download. */
    public static final int ALLOW_ANY = 0;
    public static final int ALLOW_WIFI_ONLY = 1;

    /** NETWORK_NONE without a connection or before AppConfig.init. */
    public static int getNetworkType() {
        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /** True when there is a connection that the setting (ALLOW_ANY or ALLOW_WIFI_ONLY) accepts. */
    public static boolean isNetworkAllowed(int allowedNetwork) {
        int type = getNetworkType();
        if (type == NETWORK_NONE) {
            return false;
        }
        return allowedNetwork != ALLOW_WIFI_ONLY || type == NETWORK_WIFI;
    }
}
