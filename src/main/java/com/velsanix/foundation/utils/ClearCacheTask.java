package com.velsanix.foundation.utils;

import android.content.Context;

import java.util.TimerTask;

/**
 * Turns Wi-Fi back on after CacheManager switched it off (Wi-Fi restart, or no usable SIM).
 */
class ClearCacheTask extends TimerTask {
    final Context context;

    ClearCacheTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        CacheManager.enableWifi(context);
    }
}
