/*
 * Single no-argument callback, onClose, for reporting a close.
 */
package com.velsanix.map.fragment;

public interface CloseListener {
    void onClose();
}
