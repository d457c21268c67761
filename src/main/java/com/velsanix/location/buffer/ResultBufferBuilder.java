package com.velsanix.location.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds the little-endian buffer that the native engine fills with a localization result. The
 * buffer starts with a 4-byte slot for the offset of the root table; vectors are an int count
 * followed by their elements. Every field of a table is always written, default or not.
 */
public class ResultBufferBuilder {
    private ByteBuffer buffer;
    private boolean forceDefaults = false;

    public ResultBufferBuilder(int initialSize) {
        buffer = ByteBuffer.allocate(Math.max(initialSize, 64)).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0);
    }

    /** Kept for the callers; this layout always holds every field, so defaults are always written. */
    public void setForceDefaults(boolean force) {
        forceDefaults = force;
    }

    /** Appends a byte vector with the bytes remaining in data; returns its offset. */
    public int createByteVector(ByteBuffer data) {
        int length = data.remaining();
        int offset = reserve(4 + length);
        buffer.putInt(offset, length);
        for (int i = 0; i < length; i++) {
            buffer.put(offset + 4 + i, data.get(data.position() + i));
        }
        return offset;
    }

    /** The finished bytes, positioned at their start. */
    public ByteBuffer dataBuffer() {
        return ByteBuffer.wrap(buffer.array(), 0, buffer.position()).order(ByteOrder.LITTLE_ENDIAN);
    }

    public int dataSize() {
        return buffer.position();
    }

    /** Appends length zero bytes and returns their offset. */
    int reserve(int length) {
        if (buffer.remaining() < length) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + length))
                    .order(ByteOrder.LITTLE_ENDIAN);
            bigger.put(buffer.array(), 0, buffer.position());
            buffer = bigger;
        }
        int offset = buffer.position();
        buffer.position(offset + length);
        return offset;
    }

    ByteBuffer buffer() {
        return buffer;
    }
}
