/*
 * Overlay listener that ignores every event. Each method has an empty body, so passing it where an
 * OverlayListener is needed makes calls to show, highlight, select, focus, unfocus or remove route
 * options, and to show messages, do nothing.
 */
package com.evvavio.mapstate;

import com.evvavio.model.OverlayListener;
import com.evvavio.overlay.RouteOptionList;

public class EmptyOverlayListener implements OverlayListener{

    final RouteMapState outer;

    public EmptyOverlayListener(RouteMapState routeMapState) {
        super();
        this.outer = routeMapState;
    }

    @Override
    public void showItem(RouteOptionList list, int index) {
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void highlightItem(RouteOptionList list, int index) {
    }

    @Override
    public void selectItem(RouteOptionList list, int index) {
    }

    @Override
    public void unfocusItem(RouteOptionList list, int index) {
    }

    @Override
    public void removeItem(RouteOptionList list, int index) {
    }

    @Override
    public void focusItem(RouteOptionList list, int index) {
    }
}
