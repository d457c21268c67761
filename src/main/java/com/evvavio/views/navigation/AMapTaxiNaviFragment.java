/*
 * Taxi navigation screen that reuses AMapDriveNaviViewController with no added behaviour.
 */
package com.evvavio.views.navigation;

public class AMapTaxiNaviFragment extends AMapDriveNaviViewController {
	
}
