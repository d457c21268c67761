package com.velsanix.foundation.utils;

/**
 * One shortcut of a map bar: its label and icon, and the page command it runs.
 */
public class ShortcutItem {
    public String name;
    public String iconName;
    public String command;
    public String keyword;
    public String arealType;
    public String saveStack;
    public String poiIds;
    public String dataType;

    public ShortcutItem(String name, String iconName, String command, String keyword, String arealType,
                        String saveStack, String poiIds, String dataType) {
        this.name = name;
        this.iconName = iconName;
        this.command = command;
        this.keyword = keyword;
        this.arealType = arealType;
        this.saveStack = saveStack;
        this.poiIds = poiIds;
        this.dataType = dataType;
    }
}
