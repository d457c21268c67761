/*
 * Debug logging to Android's Log.d that tags each message with the calling class and method, found
 * by reading a stack trace, and does nothing unless the static enabled flag is set. A static
 * initializer turns the flag on for a fixed set of device serial numbers, and setEnabled can
 * switch it on anywhere but cannot switch it off on those devices.
 */
package com.velsanix.foundation.utils;

import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DebugLog {
    public static void log(String msg) {
        logWithCaller(msg, 2);
    }

    /**
     * index picks the stack frame: 0 is this method, 1 the public logger that called it, 2 that
     * logger's caller. For frame "a.b.Cls.run(Cls.java:9)" the tag becomes ".Cls.run" and loc
     * ".Cls.run(Cls.java:9)"; when the name holds a "$", both start at that "$".
     */
    public static void logWithCaller(String msg, int index) {
        if (!isEnabled()) {
            return;
        }

        String tag;
        Throwable ta = new Error();
        StackTraceElement[] stacks = ta.getStackTrace();
        String s = stacks[index].toString();

        String f = s.substring(0, s.lastIndexOf("("));
        int ppos = f.lastIndexOf("$");
        String loc;
        if (ppos < 0) {
            ppos = f.lastIndexOf(".");
            String mhd = f.substring(ppos);
            String cls = f.substring(0, ppos);
            ppos = cls.lastIndexOf(".");
            loc = s.replace(cls.substring(0, ppos), "");
            tag = cls.substring(ppos) + mhd;
        } else {
            tag = f.substring(ppos);
            loc = s.substring(ppos);
        }
        msg = msg + "\t(" + loc + ")";

        logTagged(tag, msg);
    }

    static void logTagged(String tag, String msg) {
        String tg = (tag.indexOf("Locating") < 0) ? "Locating:" + tag : tag;
        Log.d(tg, msg);
    }

    public static void logException(Throwable e) {
        if (!isEnabled()) {
            return;
        }
        logWithCaller(e.getMessage(), 2);
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        logWithCaller(writer.toString(), 2);
    }

    /**
     * Null or empty input is logged through string concatenation; otherwise up to 1024 bytes are
     * logged as hex, so {0x0A, 0xFF} gives "[2]:0A FF".
     */
    public static void logBytes(byte[] buf) {
        if (!isEnabled()) {
            return;
        }
        String bs = "buf=" + buf;
        if (buf != null && buf.length != 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < buf.length && i < 1024; ++i) {
                String s = String.format("%02X ", buf[i] & 0xff);
                builder.append(s);
            }
            builder.setLength(builder.length() - 1);
            bs = "[" + buf.length + "]:" + builder;
        }
        logWithCaller(bs, 2);
    }

    static boolean enabled;

    static {
        checkDebugDevice();
    }

    static void checkDebugDevice() {
        try {
            // ORing keeps a flag that is already true, and any failure while reading the serial
            // leaves it unchanged.
            enabled = enabled
                    || Build.SERIAL.equals("8f652f70")
                    || Build.SERIAL.equals("4d00f1ee64b26087")
                    || Build.SERIAL.equals("4e56e231")
                    || Build.SERIAL.equals("JTJ4C16224011336");
        } catch (Throwable t) {
        }
    }

    public static boolean setEnabled(boolean en) {
        enabled = en;
        checkDebugDevice();
        return enabled;
    }

    public static void logCaller(String msg) {
        if (!isEnabled()) {
            return;
        }

        logWithCaller(msg, 2);
        // Index 3 reaches one frame further up, the caller of whoever called logCaller.
        logWithCaller("Caller " + msg, 3);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void printStack() {
        if (!isEnabled()) {
            return;
        }
        new Error().printStackTrace();
    }
}
