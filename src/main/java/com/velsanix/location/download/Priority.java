package com.velsanix.location.download;

/**
 * LOW tasks are dropped once the manager is cancelled; HIGH tasks always run.
 */
public enum Priority {
    LOW,
    HIGH
}
