/*
 * Receives the RouteOption chosen when TabBarView selects a tab with notification on.
 */
package com.evvavio.views.component;

public interface OnTabSelectedListener {
	public void onTabSelected(RouteOption tab);
}
