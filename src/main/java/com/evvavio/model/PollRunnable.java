package com.evvavio.model;

// Starts navigation once, then removes itself from the session's handler
class PollRunnable implements Runnable {

    final NavigationSession controller;

    PollRunnable(NavigationSession controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.naviController.startNavi(1);
        // Removing pending posts of this runnable means startNavi(1) runs once per run, not again
        // from a queued repeat.
        controller.handler.removeCallbacks(this);
    }
}
