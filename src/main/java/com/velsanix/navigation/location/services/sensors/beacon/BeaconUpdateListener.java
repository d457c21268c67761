/*
 * Callback contract for receiving a batch of beacon MAC and RSSI records.
 */
package com.velsanix.navigation.location.services.sensors.beacon;

import java.util.ArrayList;

public interface BeaconUpdateListener {

	public void onBeaconUpdated(
			ArrayList<BeaconMacRssRecord> beaconMacRssRecords);
}
