package com.velsanix.location.download;

/**
 * How much of an HTTP reply arrived: nothing, part of it, or all of it.
 */
public enum ResponseType {
    RESPONSE_NONE,
    RESPONSE_PART,
    RESPONSE_ALL
}
