/*
 * Base filter: dispatch forwards a location to the listener, and pushAndDecide keeps a sliding
 * window of the last windowSize inside/outside votes and reports whether the inside share clears a
 * threshold chosen by strictMode.
 */
package com.velsanix.location.engine;

import com.velsanix.location.api.LocationState;

import java.util.ArrayList;

/**
 * 状态平滑过滤器
 */
public class StateFilter {
    protected boolean strictMode = false;
    protected int windowSize = 10;
    /**
     * Hysteresis: while strictMode is true the inside share must stay above 0.4, while false it
     * must exceed 0.6; with 5 of 10 inside (0.5) either state holds.
     */
    protected float indoorRatio = 0.4f, outdoorRatio = 0.6f;
    protected ArrayList<Integer> history = new ArrayList<>();

    FilterListener listener = null;

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public void dispatch(LocationState location, boolean forced) {
        if (null != listener)
            listener.onLocation(location);
    }

    protected boolean pushAndDecide(boolean isInside) {
        if (history.size() == windowSize) {
            for (int i = 1; i < windowSize; i++) {
                history.set(i - 1, history.get(i));
            }
            history.set(windowSize - 1, isInside ? 1 : 0);
        } else {
            history.add(isInside ? 1 : 0);
        }

        float sum = 0;
        for (int i = 0; i < history.size(); i++) {
            sum += (float) history.get(i);
        }
        float percent = sum / (float) (history.size());

        // pushAndDecide does not update strictMode itself; callers assign its result to move the
        // threshold.
        boolean enabled = false;
        if (strictMode)
            enabled = percent > indoorRatio;
        else
            enabled = percent > outdoorRatio;

        return enabled;
    }
}
