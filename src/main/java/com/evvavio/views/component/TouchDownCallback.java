/*
 * Declares one callback, onDone, which takes no arguments and returns nothing.
 */
package com.evvavio.views.component;

public interface TouchDownCallback {
	public void onDone();
}
