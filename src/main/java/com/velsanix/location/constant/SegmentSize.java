package com.velsanix.location.constant;

/**
 * Batch size of a fingerprint download: 64 MACs, or 1024 with LARGE_SEGMENT.
 */
public enum SegmentSize {
    SMALL_SEGMENT,
    LARGE_SEGMENT
}
