package com.evvavio.overlay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One part of a transit plan: an optional walk, the rides on offer (busSegment is the one taken),
 * an optional subway detail and an optional taxi part. Parts that are absent stay null.
 */
public class BusLine implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<RouteStep> segments = new ArrayList<RouteStep>();
    public RouteStep busSegment = null;
    public RouteSummary walkSummary = null;
    public RouteDetail subwayDetail = null;
    public PlainRouteSummary taxiSummary = null;

    public RouteStep getBusSegment() {
        return busSegment;
    }

    public RouteSummary getWalkSummary() {
        return walkSummary;
    }

    public RouteDetail getSubwayDetail() {
        return subwayDetail;
    }

    public PlainRouteSummary getTaxiSummary() {
        return taxiSummary;
    }
}
