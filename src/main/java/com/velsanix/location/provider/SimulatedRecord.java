/*
 * One replay step for SimulateHandler, tagged with one of four type constants; each constructor
 * sets type and fills only the fields of its kind, and type decides which fields the handler
 * reads. Speed records use reading, bearing records index and bearing, scan records scanList, and
 * location records a GpsFix built from the given values. Every constructor except the location one
 * sets time; that one puts its time into location.timestamp instead, and SimulateHandler
 * overwrites both with the current time before use.
 */
package com.velsanix.location.provider;

import com.velsanix.location.model.GpsFix;

import java.util.List;

class SimulatedRecord {

    static final int TYPE_BEARING = 1;
    static final int TYPE_SPEED = 2;
    static final int TYPE_SCAN = 3;
    static final int TYPE_LOCATION = 4;

    public SimulatedRecord(SimulateEngine outer, long time, double speed) {
        this.host = outer;
        this.location = null;
        this.time = time;
        this.reading = speed;
        this.type = TYPE_SPEED;
    }

    public GpsFix location = null;
    public int index;
    public double bearing;

    public SimulatedRecord(SimulateEngine outer, long time, int index, double bearing) {
        this.host = outer;
        this.location = null;
        this.time = time;
        this.index = index;
        this.bearing = bearing;
        this.type = TYPE_BEARING;
    }

    /**
     * Leaves this.time unset; the given time is stored only as the fix's timestamp.
     */
    public SimulatedRecord(SimulateEngine outer, long time, int groupId, double heading, double v0, double v1, double v2, double q0, double q1, double q2, double q3, double x1, double y1, double z1, double x2, double y2, double z2, int status) {
        this.host = outer;
        this.location = null;
        this.type = TYPE_LOCATION;

        GpsFix gpsFix = new GpsFix();
        gpsFix.timestamp = time;
        gpsFix.groupId = groupId;

        gpsFix.heading = heading;
        gpsFix.count = 1;

        gpsFix.x1 = x1;
        gpsFix.y1 = y1;
        gpsFix.z1 = z1;

        gpsFix.vector[0] = v0;
        gpsFix.vector[1] = v1;
        gpsFix.vector[2] = v2;

        gpsFix.x2 = x2;
        gpsFix.y2 = y2;
        gpsFix.z2 = z2;

        gpsFix.status = status;
        gpsFix.q0 = q0;
        gpsFix.q1 = q1;

        gpsFix.q2 = q2;
        gpsFix.q3 = q3;
        this.location = gpsFix;
    }

    public long time;
    public double reading;
    /**
     * Raw list; SimulateHandler casts its first entry to BleDeviceRecord and passes the whole list
     * on in a MacInfoList.
     */
    public List scanList;
    public int type;
    final SimulateEngine host;

    public SimulatedRecord(SimulateEngine outer, long time, List scanReading) {
        this.host = outer;
        this.location = null;
        this.time = time;
        this.scanList = scanReading;
        this.type = TYPE_SCAN;
    }

}
