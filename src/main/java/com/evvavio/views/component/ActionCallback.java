/*
 * Callback interface with a single no-argument action hook.
 */
package com.evvavio.views.component;

public interface ActionCallback {

    void onAction();

}
