package com.velsanix.map.interfaces;

/**
 * A callback that receives a MapCommand. beforeCallback runs first when a handler prepares the
 * call; it and run do nothing unless overridden.
 */
public abstract class MapCommandCallback {

    public void run(MapCommand command) {
    }

    public void beforeCallback(MapCommand command) {
    }
}
