/*
 * Three panel states, a subset by name of the package's SlidingState values.
 */
package com.evvavio.views.component;

public enum PanelState {
    EXIT,
    OPENED,
    CLOSED
}
