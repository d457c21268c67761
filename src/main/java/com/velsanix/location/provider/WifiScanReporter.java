/*
 * Collects Wi-Fi scan batches keyed by receive time. Once the time since the last report reaches
 * the interval, it merges them per BSSID with an averaged signal level and sends one combined list
 * to the listeners. reset clears the batches and the report time.
 */
package com.velsanix.location.provider;

import android.net.wifi.ScanResult;

import com.velsanix.location.entity.BleDeviceRecord;
import com.velsanix.location.entity.MacInfoList;
import com.velsanix.location.util.HandlerUtils;
import com.velsanix.foundation.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class WifiScanReporter
{
    long lastReportTime = 0;
    int idleCount = 0;
    /**
     * Compared with differences of the received times, so it is in their units.
     */
    int reportInterval = 2000;

    /**
     * A batch with the same time as an earlier one replaces it.
     */
    HashMap<Long, ArrayList<ScanResult>> scanBatches = new HashMap<Long, ArrayList<ScanResult>>();

    public WifiScanReporter()
    {
    }

    public void reset(){
        lastReportTime = 0;
        scanBatches.clear();
    }

    public void reportWifi(long recivedTime, ArrayList<ScanResult> wifilist, ArrayList listeners)
    {
        //归档最新扫描的一批数据，用于汇总。
        if(!wifilist.isEmpty()){
            idleCount = 0;
            scanBatches.put(recivedTime,wifilist);
        }

        // lastReportTime starts at 0, so the first call with a time of 2000 or more reports at
        // once.
        long elapsed = recivedTime - lastReportTime;

        // A report is also sent when no batches are held, giving an empty list.
        if ( elapsed >= reportInterval ){

            //键值：BSSID<Mac地址>
            HashMap<String,ArrayList<BleDeviceRecord>> cur1 = new HashMap<String,ArrayList<BleDeviceRecord>>();

            //遍历最近扫描到的wifi
            for (ArrayList<ScanResult> batch : scanBatches.values()) {
                for(ScanResult sr : batch){
                    if(!cur1.containsKey(sr.BSSID)){
                        cur1.put(sr.BSSID, new ArrayList<BleDeviceRecord>());
                    }
                    ArrayList<BleDeviceRecord> sr1 = cur1.get(sr.BSSID);
                    sr1.add(new BleDeviceRecord(sr));
                }
            }

            //遍历MAC地址
            ArrayList<BleDeviceRecord> cur2 = new ArrayList<BleDeviceRecord>();
            for(ArrayList<BleDeviceRecord> recordList : cur1.values()) {
                //对同一MAC地址的多次扫描结果，取平均信号强度。
                int rssiSum = 0;
                for (BleDeviceRecord record : recordList) {
                    rssiSum += record.rssi;
                }
                // The first record of each BSSID is reused and gets the integer mean: levels -70
                // and -71 sum to -141, and -141/2 gives -70.
                BleDeviceRecord f = recordList.get(0);
                f.rssi = rssiSum / recordList.size();
                cur2.add(f);
            }

            //上报。

            MacInfoList sensorHint = new MacInfoList(recivedTime, 0, cur2);

            // Clearing makes each batch count in exactly one report.
            scanBatches.clear();

            DebugLog.log("send wifi to host, combined wifi size:" + sensorHint.records.size() + ", LastReportTime=" + lastReportTime);
            HandlerUtils.sendMessage(listeners, 1201, sensorHint);
            lastReportTime = recivedTime;
        }
        else{
            DebugLog.log("wifi recived.but dont sent to host for elasped:" + elapsed);
        }
    }
}
