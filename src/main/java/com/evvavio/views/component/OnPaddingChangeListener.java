/*
 * Callback that receives the four new padding values in left, top, right, bottom order.
 */
package com.evvavio.views.component;

public interface OnPaddingChangeListener {
    void onPaddingChanged(int left, int top, int right, int bottom);
}
