/*
 * Polling step that waits for the floor switcher to stop scrolling, then snaps it to an item
 * boundary and records the selected index.
 */
package com.evvavio.views.component;

/**
 * IndoorFloorSwitchView
 */
class ScrollSnapRunnable implements Runnable {

    final IndoorFloorSwitchView view;

    ScrollSnapRunnable(IndoorFloorSwitchView v) {
        view = v;
    }

    @Override
    public void run() {
        int scrollY = view.getScrollY();
        // A scroll position unchanged since the last check means scrolling has stopped; otherwise
        // the position is saved and the check is reposted after snapDelay.
        if ((view.savedScrollY - scrollY) == 0) {
            int remainder = view.savedScrollY % view.itemHeight;
            int divided = view.savedScrollY / view.itemHeight;
            if (remainder == 0) {
                view.selectedIndex = divided + view.blankCount;
                view.notifyIndexChanged();
            } else {
                // Remainders over half an item snap forward: with itemHeight 60 and savedScrollY
                // 100, divided is 1 and remainder 40 is above 30, so it snaps up to 120.
                if (remainder > (view.itemHeight / 2)) {
                    view.post(new SnapUpRunnable(this, remainder, divided));
                } else {
                    view.post(new SnapDownRunnable(this, remainder, divided));
                }
            }
        } else {
            view.savedScrollY = view.getScrollY();
            view.postDelayed(view.snapRunnable, view.snapDelay);
        }
    }

}
