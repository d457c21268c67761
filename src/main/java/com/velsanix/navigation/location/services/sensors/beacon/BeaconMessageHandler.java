/*
 * Runs on the looper it is given and turns each message whose what is 0 into a beacon record: it
 * reads the RSSI and raw bytes from the message bundle, has BeaconRecordParser build the record,
 * and adds it to the BeaconRecordCollector singleton. Messages with any other code are ignored.
 */
package com.velsanix.navigation.location.services.sensors.beacon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 说明: 接收 beacon RSS 消息的 Handler
 */
class BeaconMessageHandler extends Handler {

    final BeaconScanner owner;

    BeaconMessageHandler(BeaconScanner paramBeaconSenser, Looper loop) {
        super(loop);
        owner = paramBeaconSenser;
    }

    @Override
    public void handleMessage(Message msg) { // 消息接收, 经过路由 handleCallback, handleMessage 处理消息
        super.handleMessage(msg);
        if (msg.what == 0) {
            Bundle bundle = msg.getData();
            bundle.getString("beacon_name");
            bundle.getString("beacon_mac");
            bundle.getInt("type");
            int mRssi = bundle.getInt("rssi");
            byte[] beaconReq = bundle.getByteArray("beacon_req");
            // No device is passed; the parser takes the MAC from the raw bytes instead.
            BeaconMacRssRecord beaconMacRssRecord = BeaconRecordParser.parseBeaconRecord(null, mRssi, beaconReq, true);
            BeaconRecordCollector.getInstance().addRecord(beaconMacRssRecord);
        }
    }

}
