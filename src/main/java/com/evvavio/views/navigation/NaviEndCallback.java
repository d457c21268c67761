/*
 * One-method callback interface whose onFinished takes no arguments and returns nothing.
 */
package com.evvavio.views.navigation;

public interface NaviEndCallback {
    void onFinished();
}
