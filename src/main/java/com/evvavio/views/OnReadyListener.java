/*
 * Single-callback interface; FragmentMapCallback calls onReady whenever a map command result
 * arrives.
 */
package com.evvavio.views;

public interface OnReadyListener {
    void onReady();
}
