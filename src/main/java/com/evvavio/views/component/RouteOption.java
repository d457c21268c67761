package com.evvavio.views.component;

/**
 * One route tag tab (for example "最快捷"): its number in the tag list, its label and its icon
 * asset.
 */
public class RouteOption {
    public int number;
    public String name;
    public String iconName;

    public RouteOption(int number, String name, String iconName) {
        this.number = number;
        this.name = name;
        this.iconName = iconName;
    }
}
