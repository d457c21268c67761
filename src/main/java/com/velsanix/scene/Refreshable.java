/*
 * Contract with a single refresh method for classes that can be asked to refresh.
 */
package com.velsanix.scene;

public interface Refreshable {
	public void refresh();
}
