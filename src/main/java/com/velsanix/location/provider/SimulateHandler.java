/*
 * Replays a prerecorded sensor log held by SimulateEngine, one record per message code 1200,
 * broadcasting events to every handler in the engine's handler list. Each step stamps the record
 * with the current time, dispatches on its type (bearing, location, speed or scan), schedules the
 * next step after a delay chosen by the type and the engine's fast flag, and advances index. The
 * engine is reached through a weak reference, so nothing happens once it is gone; replay also
 * halts at the end of records or when the engine has no handler. Exceptions are only logged.
 */
package com.velsanix.location.provider;

import android.os.Handler;
import android.os.Message;

import com.velsanix.location.entity.BearingEvent;
import com.velsanix.location.entity.BleDeviceRecord;
import com.velsanix.location.entity.MacInfoList;
import com.velsanix.location.entity.SpeedEvent;
import com.velsanix.location.model.GpsFix;
import com.velsanix.foundation.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SimulateHandler extends Handler {

    final SimulateEngine engine;

    public SimulateHandler(SimulateEngine outer, SimulateEngine reference) {
        engine = outer;
        // handleMessage reads the engine only through this reference and does nothing once it is
        // cleared.
        engineRef = new WeakReference(reference);
    }

    private final WeakReference engineRef;

    /**
     * Sends one new Message per handler, each carrying the same obj, so all receivers share one
     * event instance; the lock is this handler, not the list.
     */
    public void broadcast(SimulateEngine engine, int what, Object obj) {
        synchronized (this) {
            // Unchecked cast: handlers must hold only Handler objects, or the loop throws
            // ClassCastException.
            ArrayList<Handler> descriptors = (ArrayList<Handler>) engine.handlers;

            for (Handler listener : descriptors) {
                Message message = listener.obtainMessage(what);
                message.obj = obj;
                listener.sendMessage(message);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        SimulateEngine sensorsEngine = (SimulateEngine) engineRef.get();
        if (sensorsEngine != null) {
            try {
                if (msg.what == 1200) {
                    // Delay multiplier in ms; for example a speed record waits 2 × 10 = 20 ms in
                    // fast mode and 2 × 100 = 200 ms otherwise before the next step.
                    int replayMagnify = sensorsEngine.fast ? 10 : 100;
                    // Once index passes the last record nothing is rescheduled, so the replay loop
                    // ends here.
                    if (sensorsEngine.index >= sensorsEngine.records.size()) {
                        DebugLog.log("Simulate file is end!");
                        return;
                    }

                    SimulatedRecord record = (SimulatedRecord) sensorsEngine.records.get(sensorsEngine.index);
                    // Logged times are replaced with wall-clock time, so consumers see live
                    // timestamps, including on the location's own timestamp.
                    record.time = System.currentTimeMillis();
                    if (record.location != null)
                        record.location.timestamp = System.currentTimeMillis();
                    // Location records, bearings outside fast mode, and records matching no branch
                    // keep this 0 delay, so the next record follows at once.
                    int delayedSendTime = 0;
                    if (record.type == SimulatedRecord.TYPE_BEARING) {
                        // Bearings are broadcast only in fast mode, then wait 5 × 10 = 50 ms;
                        // otherwise only lastValue changes.
                        if (sensorsEngine.fast) {
                            broadcast(sensorsEngine, 101, new BearingEvent(record.time, record.index, record.bearing));
                            delayedSendTime = replayMagnify * 5;
                        }
                        sensorsEngine.lastValue = record.bearing;
                    } else if (record.type == SimulatedRecord.TYPE_LOCATION && record.location != null) {
                        // Location events exist only in fast mode: the held lastGpsFix is
                        // broadcast as code 111 when a record of another group arrives, or one of
                        // the same group arrives 2000 ms or more after the held fix's timestamp,
                        // and a new fix is then started from that record.
                        if (sensorsEngine.fast) {
                            // samples of the same group arriving within 2 s are merged into one fix
                            if (sensorsEngine.lastGpsFix == null) {
                                sensorsEngine.lastGpsFix = new GpsFix(record.location.groupId,
                                        record.location.heading, record.location.vector[0], record.location.vector[1], record.location.vector[2],
                                        record.location.q0, record.location.q1, record.location.q2, record.location.q3,
                                        record.location.x1, record.location.y1, record.location.z1,
                                        record.location.x2, record.location.y2, record.location.z2, record.location.status
                                );
                                sensorsEngine.lastGpsFix.timestamp = record.location.timestamp;
                            } else if (sensorsEngine.lastGpsFix.groupId == record.location.groupId) {
                                // Age is measured against the held fix's timestamp, which this
                                // handler sets only when it creates a fix; e.g. with the fix
                                // stamped at t, a sample at t+1500 merges and one at t+2000
                                // flushes.
                                long sim = record.location.timestamp - sensorsEngine.lastGpsFix.timestamp;
                                if (sim < 2000) {
                                    sensorsEngine.lastGpsFix.update(record.location.vector[0], record.location.vector[1], record.location.vector[2],
                                            record.location.q0, record.location.q1,
                                            record.location.q2, record.location.q3,
                                            record.location.x1, record.location.y1, record.location.z1);
                                } else {
                                    broadcast(sensorsEngine, 111, (GpsFix) sensorsEngine.lastGpsFix);

                                    sensorsEngine.lastGpsFix = new GpsFix(record.location.groupId,
                                            record.location.heading, record.location.vector[0], record.location.vector[1], record.location.vector[2],
                                            record.location.q0, record.location.q1, record.location.q2, record.location.q3,
                                            record.location.x1, record.location.y1, record.location.z1,
                                            record.location.x2, record.location.y2, record.location.z2, record.location.status
                                    );
                                    sensorsEngine.lastGpsFix.timestamp = record.location.timestamp;
                                }
                            } else if (sensorsEngine.lastGpsFix.groupId != record.location.groupId) {
                                // Reached only when the group ids differ, since equal ids were
                                // handled just above.
                                broadcast(sensorsEngine, 111, (GpsFix) sensorsEngine.lastGpsFix);

                                sensorsEngine.lastGpsFix = new GpsFix(record.location.groupId,
                                        record.location.heading, record.location.vector[0], record.location.vector[1], record.location.vector[2],
                                        record.location.q0,
                                        record.location.q1,
                                        record.location.q2, record.location.q3,
                                        record.location.x1, record.location.y1, record.location.z1,
                                        record.location.x2, record.location.y2, record.location.z2, record.location.status
                                );
                                sensorsEngine.lastGpsFix.timestamp = record.location.timestamp;
                            }
                        }
                        // The heading updates lastValue in every mode, even when no location event
                        // is sent.
                        sensorsEngine.lastValue = record.location.heading;
                    } else if (record.type == SimulatedRecord.TYPE_SPEED) {
                        broadcast(sensorsEngine, 100, new SpeedEvent(record.time, record.reading));
                        delayedSendTime = replayMagnify * 2;
                        sensorsEngine.lastSpeed = record.reading;
                    } else if (record.type == SimulatedRecord.TYPE_SCAN && record.scanList.size() > 0
                            && ((BleDeviceRecord) record.scanList.get(0)).address.length() > 3) {
                        // Only the first scan entry is inspected, and its address must exceed 3
                        // characters: '_' at index 2 gives code 1201 and type 0 (logged as WIFI),
                        // any other character code 1202 and type 1 (logged as BLE).
                        int what;
                        int type;
                        if (((BleDeviceRecord) record.scanList.get(0)).address.charAt(2) == '_') {
                            what = 1201;
                            type = 0;
                        } else {
                            what = 1202;
                            type = 1;
                        }

                        DebugLog.log("type:" + (what == 1201 ? "WIFI" : "BLE") + ", mScandataList:" + record.scanList.size());
                        broadcast(sensorsEngine, what, new MacInfoList(record.time, type, record.scanList));

                        // Scans wait longest: 10 × 10 = 100 ms in fast mode, 1000 ms otherwise.
                        delayedSendTime = replayMagnify * 10;
                    }
                    // Without an engine handler no next step is queued, so replay stops after this
                    // record.
                    if (sensorsEngine.handler != null) {
                        sensorsEngine.handler.sendEmptyMessageDelayed(1200, delayedSendTime);
                    }

                    ++sensorsEngine.index;
                    return;
                }

            } catch (Throwable error) {
                DebugLog.logException(error);
            }
        }
    }

}
