package com.velsanix.location.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The "LocalizationResult" table shared with the native engine (stubs/native/indoorLocation.c
 * writes the same layout). The root offset sits in the buffer's first 4 bytes; the table has one
 * 8-byte slot per field, at these offsets: 0 timestamp (long), 8 x, 16 y (double), 24 z (float),
 * 32 accuracy, 40 weight, 48 locationType (int), 56 heading, 64 radius (float), 72 floor,
 * 80 locationState, 88 geofenceEvent, 96 quality (int), 104 matchedX, 112 matchedY, 120 rawX,
 * 128 rawY (double), 136 mapId, 144 sourceType (int), 152 altitude (double), 160 offset of the
 * coordinates vector (doubles, 3 per point), 168 flags (int), 176 offset of the geofence name
 * vector (bytes, UTF-8). A vector's count says how much of its room is used.
 */
public class LocalizationResultTable {
    static final int SIZE = 184;

    private final ByteBuffer buffer;
    private final int table;

    private LocalizationResultTable(ByteBuffer buffer, int table) {
        this.buffer = buffer;
        this.table = table;
    }

    public static int createCoordinatesVector(ResultBufferBuilder builder, double[] values) {
        int offset = builder.reserve(4 + values.length * 8);
        ByteBuffer b = builder.buffer();
        b.putInt(offset, values.length);
        for (int i = 0; i < values.length; i++) {
            b.putDouble(offset + 4 + i * 8, values[i]);
        }
        return offset;
    }

    public static int createLocalizationResult(ResultBufferBuilder builder, long timestamp, double x, double y,
                                               float z, int accuracy, int weight, int locationType, float heading,
                                               float radius, int floor, int locationState, int geofenceEvent,
                                               int quality, double matchedX, double matchedY, double rawX,
                                               double rawY, int mapId, int sourceType, double altitude,
                                               int coordinatesOffset, int flags, int geofenceNameOffset) {
        int t = builder.reserve(SIZE);
        ByteBuffer b = builder.buffer();
        b.putLong(t, timestamp);
        b.putDouble(t + 8, x);
        b.putDouble(t + 16, y);
        b.putFloat(t + 24, z);
        b.putInt(t + 32, accuracy);
        b.putInt(t + 40, weight);
        b.putInt(t + 48, locationType);
        b.putFloat(t + 56, heading);
        b.putFloat(t + 64, radius);
        b.putInt(t + 72, floor);
        b.putInt(t + 80, locationState);
        b.putInt(t + 88, geofenceEvent);
        b.putInt(t + 96, quality);
        b.putDouble(t + 104, matchedX);
        b.putDouble(t + 112, matchedY);
        b.putDouble(t + 120, rawX);
        b.putDouble(t + 128, rawY);
        b.putInt(t + 136, mapId);
        b.putInt(t + 144, sourceType);
        b.putDouble(t + 152, altitude);
        b.putInt(t + 160, coordinatesOffset);
        b.putInt(t + 168, flags);
        b.putInt(t + 176, geofenceNameOffset);
        return t;
    }

    public static void finishLocalizationResultBuffer(ResultBufferBuilder builder, int tableOffset) {
        builder.buffer().putInt(0, tableOffset);
    }

    public static LocalizationResultTable getRootAsLocalizationResult(ByteBuffer buffer) {
        ByteBuffer b = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int base = b.position();
        return new LocalizationResultTable(b, base + b.getInt(base));
    }

    public long timestamp() { return buffer.getLong(table); }
    public double x() { return buffer.getDouble(table + 8); }
    public double y() { return buffer.getDouble(table + 16); }
    public float z() { return buffer.getFloat(table + 24); }
    public int accuracy() { return buffer.getInt(table + 32); }
    public int weight() { return buffer.getInt(table + 40); }
    public int locationType() { return buffer.getInt(table + 48); }
    public float heading() { return buffer.getFloat(table + 56); }
    public float radius() { return buffer.getFloat(table + 64); }
    public int floor() { return buffer.getInt(table + 72); }
    public int locationState() { return buffer.getInt(table + 80); }
    public int geofenceEvent() { return buffer.getInt(table + 88); }
    public int quality() { return buffer.getInt(table + 96); }
    public double matchedX() { return buffer.getDouble(table + 104); }
    public double matchedY() { return buffer.getDouble(table + 112); }
    public double rawX() { return buffer.getDouble(table + 120); }
    public double rawY() { return buffer.getDouble(table + 128); }
    public int mapId() { return buffer.getInt(table + 136); }

    /** Number of points (three doubles each) in the coordinates vector. */
    public int coordinatesLength() {
        return buffer.getInt(buffer.getInt(table + 160)) / 3;
    }

    public double coordinates(int index) {
        return buffer.getDouble(buffer.getInt(table + 160) + 4 + index * 8);
    }

    public String geofenceName() {
        int vector = buffer.getInt(table + 176);
        int length = buffer.getInt(vector);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = buffer.get(vector + 4 + i);
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
