/*
 * Mutable record for one step of a planned route. It holds the step's endpoints by name and by
 * coordinates, its descriptive text, and the points along it. Fields are public and also reachable
 * through plain accessors; joinPoints is the only method that computes anything.
 */
package com.evvavio.model;

import com.evvavio.overlay.RoutePoint;

import java.util.ArrayList;
import java.util.List;

public class RouteStep {

    public int index;
    public String startName;
    public String endName;
    public int type;
    public String routeDesc;
    /**
     * Starts as an empty list rather than null, so joinPoints and callers can add to it or read it
     * without a null check.
     */
    public List<RoutePoint> points = new ArrayList<RoutePoint>();
    public String instruction;
    public String road;
    public String action;
    public String tips;
    public double originX;
    public double originY;
    public double destX;
    public double destY;
    public int status = 0;
    public String pathText;

    public void setOriginX(double d) {
        this.originX = d;
    }

    public void setIndex(int n) {
        this.index = n;
    }

    public void setStartName(String s) {
        this.startName = s;
    }

    public String getStartName() {
        return this.startName;
    }

    public void setOriginY(double d) {
        this.originY = d;
    }

    public void setType(int n) {
        this.type = n;
    }

    public String getEndName() {
        return this.endName;
    }

    /**
     * Joins the points' toString forms with semicolons, with nothing before the first or after the
     * last: three points a, b, c give a;b;c, and an empty list returns at once with no separators.
     */
    public String joinPoints() {
        String s = "";
        if (points.size() == 0) {
            return s;
        }
        s = points.get(0).toString();
        for (int n=1;n<points.size();n++) {
            s += ";" + points.get(n).toString();
        }
        return s;
    }

    public void setDestX(double d) {
        this.destX = d;
    }



    public void setRouteDesc(String s) {
        this.routeDesc = s;
    }

    public String getRouteDesc() {
        return this.routeDesc;
    }

    public void setDestY(double d) {
        this.destY = d;
    }

    public void setInstruction(String s) {
        this.instruction = s;
    }

    public int getIndex() {
        return this.index;
    }

    public void setRoad(String s) {
        this.road = s;
    }

    public double getOriginX() {
        return this.originX;
    }

    public void setAction(String s) {
        this.action = s;
    }

    public double getOriginY() {
        return this.originY;
    }

    public void setTips(String s) {
        this.tips = s;
    }

    public double getDestX() {
        return this.destX;
    }

    public double getDestY() {
        return this.destY;
    }

    public int getType() {
        return this.type;
    }

    public String getInstruction() {
        return this.instruction;
    }

    public String getRoad() {
        return this.road;
    }

    public String getAction() {
        return this.action;
    }

    public String getTips() {
        return this.tips;
    }

    public void setEndName(String s) {
        this.endName = s;
    }
}
