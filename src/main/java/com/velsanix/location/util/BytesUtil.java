package com.velsanix.location.util;

/**
 * Reads the beacon id out of a BLE advertisement.
 */
public class BytesUtil {

    /**
     * For an iBeacon frame (manufacturer data 0x02 0x15, then a 16-byte UUID, major and minor),
     * the id is major and minor as colon-separated upper-case hex, e.g. "27:11:00:05". "" when
     * the record holds no such frame.
     */
    public static String toMacAddress(byte[] scanRecord) {
        if (scanRecord == null) {
            return "";
        }
        for (int i = 0; i + 22 < scanRecord.length; i++) {
            if (scanRecord[i] == 0x02 && scanRecord[i + 1] == 0x15) {
                StringBuilder sb = new StringBuilder();
                for (int j = i + 18; j < i + 22; j++) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02X", scanRecord[j] & 0xff));
                }
                return sb.toString();
            }
        }
        return "";
    }
}
