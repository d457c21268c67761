package com.evvavio.views.navigation;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that finishes the walk controller's simulation for every message, whatever its what value.
 */
class DelayedResumeHandler extends Handler {
    final WalkResumeCallback owner;

    DelayedResumeHandler(WalkResumeCallback owner) {
        this.owner = owner;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        owner.listener.controller.finishWalkSimulate();
    }
}
