/*
 * Position-based callbacks for details, path and item taps on list rows.
 */
package com.evvavio.views.component;

public interface SelectPointActionListener {
    void onDetailClick(int position);
    void onPathClick(int position);
    void onItemClick2(int position);
}
