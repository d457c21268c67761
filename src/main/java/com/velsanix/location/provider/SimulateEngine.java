package com.velsanix.location.provider;

import android.os.Handler;

import com.velsanix.location.model.GpsFix;

import java.util.ArrayList;
import java.util.List;

/**
 * State of a record replay: the records and the position in them, the pacing (fast is 10 times
 * quicker), the last values replayed and the handlers that receive the replayed events.
 */
class SimulateEngine {
    ArrayList<Handler> handlers = new ArrayList<>();
    boolean fast = false;
    int index = 0;
    List<SimulatedRecord> records = new ArrayList<>();
    double lastValue = 0;
    GpsFix lastGpsFix = null;
    double lastSpeed = 0;
    /** Paces the replay; each message 1200 replays one record. */
    Handler handler = new SimulateHandler(this, this);
}
