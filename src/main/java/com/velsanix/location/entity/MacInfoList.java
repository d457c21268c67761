package com.velsanix.location.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One merged scan: its time, its kind (0 Wi-Fi, 1 BLE) and one record per transmitter.
 */
public class MacInfoList {
    public long scanTime;
    public int type;
    public List<BleDeviceRecord> records;

    public MacInfoList(long time, int type, List<BleDeviceRecord> records) {
        this.scanTime = time;
        this.type = type;
        this.records = records == null ? new ArrayList<BleDeviceRecord>() : records;
    }

    public int size() {
        return records.size();
    }

    /** Drops the records, so a later batch is picked from the building's list instead. */
    public void release() {
        records = new ArrayList<>();
    }
}
