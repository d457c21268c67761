package com.velsanix.location.util;

import java.util.ArrayList;

/**
 * Averages the RSSI samples gathered for one device.
 */
public class RssiAverager {

    /** Integer mean of the samples, truncated toward zero; 0 for no samples. */
    public static int average(ArrayList samples) {
        if (samples == null || samples.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (Object sample : samples) {
            sum += ((Integer) sample).intValue();
        }
        return sum / samples.size();
    }
}
