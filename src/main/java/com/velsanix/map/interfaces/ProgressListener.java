/*
 * Receives integer progress updates while building data for a page loads.
 */
package com.velsanix.map.interfaces;

public interface ProgressListener {
    void onProgress(int i);
}
