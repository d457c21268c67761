/*
 * Pairs a double value with a long timestamp in package-private fields.
 */
package com.velsanix.location.util;

/**
 * 数据
 *
 */
public class TimedValue {

    double value;
    long timestamp;
}
