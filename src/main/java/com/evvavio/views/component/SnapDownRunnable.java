/*
 * Snaps the floor switcher back to the item boundary below the saved scroll and selects that item.
 */
package com.evvavio.views.component;

class SnapDownRunnable implements Runnable {

    final ScrollSnapRunnable outer;
    final int index;
    final int offset;

    SnapDownRunnable(ScrollSnapRunnable outer, int index, int offset) {
        this.outer = outer;
        this.index = index;
        this.offset = offset;
    }

    @Override
    public void run() {
        // Here index holds the remainder past the boundary and offset holds the whole-item count,
        // so subtracting index lands on an item start.
        outer.view.smoothScrollTo(0, outer.view.savedScrollY - index);
        outer.view.selectedIndex = offset + outer.view.blankCount;
        outer.view.notifyIndexChanged();
    }
}
