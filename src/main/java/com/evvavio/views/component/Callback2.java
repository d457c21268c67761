package com.evvavio.views.component;

/**
 * Completion callback with no result value.
 */
public interface Callback2 {
	public void onDone();
}
