/*
 * Adds a timed simulation to the no-positioning route screen. Once the route is drawn, a
 * SimulateTickTask is posted after 10 s. Resuming posts it after 5 s, and pausing or finishing
 * removes any post still waiting. A non-null handler marks a scheduled task, so startSimulate does
 * nothing while one is already scheduled.
 */
package com.evvavio.views.navigation;

import android.os.Handler;

import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;
import com.evvavio.model.NavigationSession;

/**
 * 非定位区域的模拟导航
 */
public class AMapABSimulateViewController extends AMapABNaviViewController {
    /**
     * Both fields are null when nothing is scheduled; they are set and cleared together.
     */
    Handler simulateHandler = null;
    Runnable simulateTask = null;

    protected void startSimulate(int interval) {
        if (simulateHandler == null) {
            // A Handler made with no arguments binds to the calling thread's Looper, so this must
            // run on a looper thread.
            simulateHandler = new Handler();
            simulateTask = new SimulateTickTask(this);
            // Posts a single run after interval milliseconds.
            simulateHandler.postDelayed(simulateTask, interval);
        }
    }

    @Override
    public void onPendingCall(MapCommand command) {
        super.onPendingCall(command);

        startSimulate(10000);
    }

    @Override
    protected void flushPendingCalls() {
        super.flushPendingCalls();
    }

    @Override
    public void onNaviFinished() {
        DXMapApi.getInstance().runCommand(MapCommand.create("onNavigationFinished"));

        stopSimulate();
    }


    protected void stopSimulate() {
        if (simulateHandler != null) {
            // removeCallbacks drops a post that has not run yet. Clearing the fields lets a later
            // startSimulate schedule again.
            simulateHandler.removeCallbacks(simulateTask);
            simulateHandler = null;
            simulateTask = null;
        }
    }

    @Override
    protected void pauseNavi() {
        stopSimulate();
    }

    @Override
    protected void resetNavi() {
        // Only destroys the session; unlike the base reset, it leaves MapConfig tracking as it
        // was.
        NavigationSession.getInstance().destroy();
    }

    @Override
    protected void resumeNavi() {
        startSimulate(5000);
    }
}
