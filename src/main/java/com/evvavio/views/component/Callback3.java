/*
 * Single-method callback invoked when some operation is done.
 */
package com.evvavio.views.component;

public interface Callback3 {

    void onDone();

}
