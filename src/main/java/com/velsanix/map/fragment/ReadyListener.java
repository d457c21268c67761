/*
 * Single no-argument callback, onReady, for signaling readiness.
 */
package com.velsanix.map.fragment;

public interface ReadyListener {
    void onReady();
}
