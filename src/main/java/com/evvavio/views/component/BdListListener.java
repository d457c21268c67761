/*
 * Four no-argument callbacks for back, clear, search and map taps.
 */
package com.evvavio.views.component;

public interface BdListListener {
    void onBackClick();
    void onClearClick();
    void onSearchClick();
    void onMapClick();
}
