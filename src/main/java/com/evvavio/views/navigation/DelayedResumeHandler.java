package com.evvavio.views.navigation;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that restarts the walk controller's timer for every message, whatever its what value.
 */
class DelayedResumeHandler extends Handler {
    final WalkResumeCallback owner;

    DelayedResumeHandler(WalkResumeCallback owner) {
        this.owner = owner;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        owner.listener.controller.restartTimer();
    }
}
