/*
 * Callbacks for route option entries shown on an overlay, each taking the entry and its position,
 * plus one that shows a short text message.
 */
package com.evvavio.model;

import com.evvavio.overlay.RouteOptionList;

public interface OverlayListener {
    void showItem(RouteOptionList item, int index);

    void showMessage(String brief);

    void highlightItem(RouteOptionList item, int index);

    void selectItem(RouteOptionList item, int index);

    void focusItem(RouteOptionList item, int index);

    void unfocusItem(RouteOptionList item, int index);

    void removeItem(RouteOptionList item, int index);
}
