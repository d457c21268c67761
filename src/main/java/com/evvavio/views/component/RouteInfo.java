package com.evvavio.views.component;

/**
 * One trip-mode tab of the route header: its icon asset, its label and the trip mode code it
 * stands for.
 */
public class RouteInfo {
    public String icon;
    public String name;
    public int index;

    public RouteInfo(String icon, String name, int index) {
        this.icon = icon;
        this.name = name;
        this.index = index;
    }
}
