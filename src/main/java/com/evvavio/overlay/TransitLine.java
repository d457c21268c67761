package com.evvavio.overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * One whole transit plan: its cost, the walking distance and its bus lines in ride order.
 * distance and duration are the plan's totals.
 */
public class TransitLine extends RouteSegment {
    private static final long serialVersionUID = 1L;
    public float cost = 0;
    public float walkDistance = 0;
    public List<BusLine> busLines = new ArrayList<BusLine>();

    public List<BusLine> getBusLines() {
        return busLines;
    }
}
