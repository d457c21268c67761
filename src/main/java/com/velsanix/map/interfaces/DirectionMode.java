package com.velsanix.map.interfaces;

/**
 * Whether a route starts and ends indoors or outdoors.
 */
public enum DirectionMode {
    DirectionModeIndoorToIndoor,
    DirectionModeIndoorToOutdoor,
    DirectionModeOutdoorToOutdoor,
    DirectionModeOutdoorToIndoor
}
