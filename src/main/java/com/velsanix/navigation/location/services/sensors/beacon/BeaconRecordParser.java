/*
 * Builds a beacon record from raw scan bytes and a signal strength. BytesUtil derives the MAC from
 * the bytes, and the same MAC and RSSI are also pushed as BeaconScanData to the integrated
 * location manager's listener. The record is then returned to the caller, and the device and
 * boolean parameters are not read.
 */
package com.velsanix.navigation.location.services.sensors.beacon;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.velsanix.location.api.BeaconScanData;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.LocationConfig;
import com.velsanix.location.util.BytesUtil;

public class BeaconRecordParser {
    public BeaconRecordParser() {
    }

    public static BeaconMacRssRecord parseBeaconRecord(BluetoothDevice paramBluetoothDevice, int paramInt, byte[] paramArrayOfByte, boolean paramBoolean) {
        //mac地址
        String beaconMac = BytesUtil.toMacAddress(paramArrayOfByte);
        //记录一个mac对应的信号强度
        BeaconMacRssRecord beaconMacRssRecord = new BeaconMacRssRecord(beaconMac, paramInt);
        BeaconScanData beaconScanData = new BeaconScanData(beaconMac, paramInt);
        // The listener is read from a public field of the manager singleton, so it must be set
        // before any beacon is parsed or this call throws.
        DXIntegratedLocationManager.getInstance().mLocationListener.onBeaconDataUpdated(beaconScanData);
        //是否开启定位日志
        if (LocationConfig.getInstance().reservedFlag2) {
            Log.d("onScanResult", beaconScanData.getMac() + ";" + beaconScanData.getRssi() + ";" + paramInt);
        }
        return beaconMacRssRecord;
    }
}
