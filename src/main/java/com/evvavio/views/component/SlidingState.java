/*
 * Five sliding states: the three PanelState names plus MOVING and SCROLLING.
 */
package com.evvavio.views.component;

enum SlidingState {
    EXIT,
    OPENED,
    CLOSED,
    MOVING,
    SCROLLING,
}
