/*
 * Subway simulation screen that reuses AMapBusSimulateViewController with no added behaviour.
 */
package com.evvavio.views.navigation;

public class AMapSubwaySimulateFragment extends AMapBusSimulateViewController {
	
}
