package com.velsanix.foundation.utils;

/**
 * Helper slot of the outdoor map view; it holds no state of its own yet.
 */
public class MapHelper {
}
