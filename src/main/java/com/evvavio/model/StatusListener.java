/*
 * Notified when navigation starts and when it stops.
 */
package com.evvavio.model;

public interface StatusListener {
    void onStart();

    void onStop();
}
