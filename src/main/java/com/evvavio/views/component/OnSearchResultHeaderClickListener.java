/*
 * A single no-argument callback for a header tap.
 */
package com.evvavio.views.component;

public interface OnSearchResultHeaderClickListener {
    void onHeaderClick();
}
