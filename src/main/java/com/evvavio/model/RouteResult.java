package com.evvavio.model;

import java.util.List;

public class RouteResult {
    public Object payload; // read as a JSONObject when errorCode is 0
    /**
     * Defaults to 1, so a result counts as failed until it is set to 0.
     */
    public int errorCode = 1; // 0 == no error
    public String errorMessage; // report to user
    public List<RouteStep> steps;
    public int type;
}
