package com.evvavio.views.navigation;

import com.evvavio.model.StatusListener;

/**
 * Session status callback. Both start and stop mark the controller as arrived and finish its
 * simulated walk.
 */
class WalkResumeCallback implements StatusListener {
    final WalkSimulateListener listener;

    WalkResumeCallback(WalkSimulateListener listener) {
        this.listener = listener;
    }

    @Override // com.evvavio.model.StatusListener
    public void onStart() {
        listener.controller.arrived = true;
        listener.controller.finishWalkSimulate();
    }

    @Override // com.evvavio.model.StatusListener
    public void onStop() {
        listener.controller.arrived = true;
        // On stop, the finish is sent as a handler message instead of being run directly.
        new DelayedResumeHandler(this).obtainMessage(0, null).sendToTarget();
    }
}
