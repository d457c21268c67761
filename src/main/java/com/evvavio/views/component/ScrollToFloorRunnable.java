/*
 * Runnable that smoothly scrolls the floor switcher to index times itemHeight: index 3 with
 * itemHeight 50 scrolls to 150.
 */
package com.evvavio.views.component;

class ScrollToFloorRunnable implements Runnable {

    final IndoorFloorSwitchView view;
    final int index;

    ScrollToFloorRunnable(IndoorFloorSwitchView v, int index) {
        view = v;
        this.index = index;
    }

    @Override
    public void run() {
        view.smoothScrollTo(0, index * view.itemHeight);
    }

}
