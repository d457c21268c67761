/*
 * Checks how WifiScanReporter batches scans. Each reportWifi call passes a time in milliseconds, a
 * scan and the handler list, and merged lists reach the handlers as message 1201 on the main
 * looper. Here the scan at 10000 is posted alone. The scans at 11000, 11500 and 12000 come out as
 * one list with one RSSI per access point and MACs in upper case.
 */
package com.velsanix.location.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velsanix.location.entity.BleDeviceRecord;
import com.velsanix.location.entity.MacInfoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Wi-Fi scans reach the locators as one list per 2-second window, RSSI averaged per access point. */
@RunWith(RobolectricTestRunner.class)
public class WifiScanReporterTest {

    @Test
    public void scansOfOneWindowAreMergedAndAveragedPerAccessPoint() {
        List<MacInfoList> sent = new ArrayList<>();
        ArrayList<Handler> listeners = new ArrayList<>();
        listeners.add(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1201) {
                    sent.add((MacInfoList) msg.obj);
                }
            }
        });
        WifiScanReporter reporter = new WifiScanReporter();

        reporter.reportWifi(10000, scan("aa:00", -50), listeners);
        reporter.reportWifi(11000, scan("aa:00", -70, "bb:00", -60), listeners);
        reporter.reportWifi(11500, scan("aa:00", -75), listeners);
        reporter.reportWifi(12000, scan("bb:00", -65), listeners);
        // Runs the posted messages so sent holds every list before it is counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, sent.size());
        assertEquals(rssi("AA:00", -50), byMac(sent.get(0)));
        Map<String, Integer> merged = byMac(sent.get(1));
        // AA:00 gets -70 and -75 in the merged window: -145 / 2 = -72.5, reported as -72; BB:00
        // gets -60 and -65, -62.5 reported as -62, so the half is cut toward zero.
        assertEquals(Integer.valueOf(-72), merged.get("AA:00"));
        assertEquals(Integer.valueOf(-62), merged.get("BB:00"));
        assertEquals(2, merged.size());
    }

    /**
     * Takes BSSID and level pairs: scan("aa:00", -70, "bb:00", -60) builds two results, and an odd
     * count fails on the missing level.
     */
    private static ArrayList<ScanResult> scan(Object... bssidLevel) {
        ArrayList<ScanResult> list = new ArrayList<>();
        for (int i = 0; i < bssidLevel.length; i += 2) {
            ScanResult r = new ScanResult();
            r.BSSID = (String) bssidLevel[i];
            r.level = (Integer) bssidLevel[i + 1];
            list.add(r);
        }
        return list;
    }

    /**
     * Maps each record's MAC to its RSSI; if a MAC repeated, its last value would win.
     */
    private static Map<String, Integer> byMac(MacInfoList list) {
        Map<String, Integer> m = new HashMap<>();
        for (BleDeviceRecord r : list.records) {
            m.put(r.mac, r.rssi);
        }
        return m;
    }

    private static Map<String, Integer> rssi(String mac, int value) {
        Map<String, Integer> m = new HashMap<>();
        m.put(mac, value);
        return m;
    }
}
