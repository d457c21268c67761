/*
 * Connects route search events to a NavigationSession and the overlay that shows them.
 */
package com.evvavio.model;

import com.evvavio.overlay.RouteOptionList;

// Forwards search callbacks to the overlay listener and to the session's status listener
class SearchListenerAdapter implements RouteSearchCallback {

    final NavigationSession controller;
    final OverlayListener listener;

    SearchListenerAdapter(NavigationSession controller, OverlayListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onItemSelected(RouteOptionList item) {
        // The selection is always reported at index 0, because the callback carries no position.
        listener.selectItem(item, 0);
    }

    @Override
    public void onMessage(String str) {
        listener.showMessage(str);
    }

    @Override
    public void onStart() {
        // The session's listener is read on each call, so it may be set or cleared after this
        // adapter is built; when it is null, start and stop are dropped.
        if (controller.navigationListener != null) {
            controller.navigationListener.onStart();
        }
    }

    @Override
    public void onStop() {
        if (controller.navigationListener != null) {
            controller.navigationListener.onStop();
        }
    }
}
