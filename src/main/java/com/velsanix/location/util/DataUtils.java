package com.velsanix.location.util;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * Emptiness checks and string reads of the fingerprint download data.
 */
public class DataUtils {

    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /** A string with a one-byte length before it, as saveFingerVersion writes it. */
    public static String readString(ByteBuffer buffer) {
        int length = buffer.get() & 0xff;
        return readString(buffer, length);
    }

    /** length bytes as text in the platform charset. */
    public static String readString(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes);
    }
}
