/*
 * One-method callback interface with a single no-argument onResumed notification.
 */
package com.evvavio.views.navigation;

public interface NaviStateCallback {
    void onResumed();
}
