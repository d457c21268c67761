/*
 * Single-method callback that BdListJsModule fires when the page calls refreshBdList.
 */
package com.evvavio.views.component;

public interface MetroLineActionCallback {

    void onActionTriggered();

}
