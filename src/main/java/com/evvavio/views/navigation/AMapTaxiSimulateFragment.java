/*
 * Taxi simulation screen that reuses AMapDriveSimulateViewController with no added behaviour.
 */
package com.evvavio.views.navigation;

public class AMapTaxiSimulateFragment extends AMapDriveSimulateViewController {
	
}
