/*
 * Named list of ShortcutItem entries, such as an indoor or outdoor shortcut bar.
 */
package com.velsanix.foundation.utils;

import java.util.ArrayList;
import java.util.List;

public class ShortcutGroup {
    String name = "";
    List<ShortcutItem> shortcuts = new ArrayList<>();

    public ShortcutGroup(String name, List<ShortcutItem> shortcuts) {
        // The list is stored, not copied, so later changes by the caller show through
        // getShortcuts.
        this.name = name;
        this.shortcuts = shortcuts;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShortcuts(List<ShortcutItem> shortcuts) {
        this.shortcuts = shortcuts;
    }

    public List<ShortcutItem> getShortcuts() {
        return shortcuts;
    }


}
