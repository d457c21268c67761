package com.evvavio.api;

/**
 * Hears which row of DXStationSelectWindow was picked.
 */
public interface DXSelectDialogListener {
    void onSelectChanged(int index);
}
