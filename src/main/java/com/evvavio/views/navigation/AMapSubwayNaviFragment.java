/*
 * Subway navigation screen that reuses AMapBusNaviViewController with no added behaviour.
 */
package com.evvavio.views.navigation;

public class AMapSubwayNaviFragment extends AMapBusNaviViewController {
	
}
