/*
 * Three no-argument callbacks for back, clear and search taps.
 */
package com.evvavio.views.component;

public interface SearchViewListener {
    void onBackClick();
    void onClearClick();
    void onSearchClick();
}
