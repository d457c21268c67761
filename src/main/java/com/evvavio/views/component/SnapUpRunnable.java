/*
 * Snaps the floor switcher forward to the next item boundary and selects the item after the
 * whole-item count.
 */
package com.evvavio.views.component;

class SnapUpRunnable implements Runnable {

    final ScrollSnapRunnable outer;
    final int index;
    final int offset;

    SnapUpRunnable(ScrollSnapRunnable outer, int index, int offset) {
        this.outer = outer;
        this.index = index;
        this.offset = offset;
    }

    @Override
    public void run() {
        // Removes the remainder held in index, then adds one item height: savedScrollY 100,
        // remainder 40 and itemHeight 60 give 120.
        outer.view.smoothScrollTo(0, outer.view.savedScrollY - index + outer.view.itemHeight);
        outer.view.selectedIndex = offset + outer.view.blankCount + 1;
        outer.view.notifyIndexChanged();
    }
}
