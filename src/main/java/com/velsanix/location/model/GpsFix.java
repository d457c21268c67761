package com.velsanix.location.model;

/**
 * A replayed motion sample group: heading, a 3-vector, an orientation quaternion (q0..q3) and two
 * positions. Samples of one group that arrive close together are merged by update().
 */
public class GpsFix {
    public long timestamp;
    public int groupId;
    public double heading;
    public int count;
    public double[] vector = new double[3];
    public double q0, q1, q2, q3;
    public double x1, y1, z1;
    public double x2, y2, z2;
    public int status;

    public GpsFix() {
    }

    public GpsFix(int groupId, double heading, double v0, double v1, double v2, double q0, double q1, double q2,
                  double q3, double x1, double y1, double z1, double x2, double y2, double z2, int status) {
        this.groupId = groupId;
        this.heading = heading;
        this.vector[0] = v0;
        this.vector[1] = v1;
        this.vector[2] = v2;
        this.q0 = q0;
        this.q1 = q1;
        this.q2 = q2;
        this.q3 = q3;
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
        this.status = status;
        this.count = 1;
    }

    /** Adds one more sample: the vector, quaternion and first position become the running means. */
    public void update(double v0, double v1, double v2, double q0, double q1, double q2, double q3,
                       double x1, double y1, double z1) {
        int n = count;
        vector[0] = (vector[0] * n + v0) / (n + 1);
        vector[1] = (vector[1] * n + v1) / (n + 1);
        vector[2] = (vector[2] * n + v2) / (n + 1);
        this.q0 = (this.q0 * n + q0) / (n + 1);
        this.q1 = (this.q1 * n + q1) / (n + 1);
        this.q2 = (this.q2 * n + q2) / (n + 1);
        this.q3 = (this.q3 * n + q3) / (n + 1);
        this.x1 = (this.x1 * n + x1) / (n + 1);
        this.y1 = (this.y1 * n + y1) / (n + 1);
        this.z1 = (this.z1 * n + z1) / (n + 1);
        count = n + 1;
    }
}
