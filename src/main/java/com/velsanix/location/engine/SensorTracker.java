package com.velsanix.location.engine;

/**
 * Slot for tracking the motion sensors next to the outdoor filter; it holds no state yet.
 */
public class SensorTracker {
}
