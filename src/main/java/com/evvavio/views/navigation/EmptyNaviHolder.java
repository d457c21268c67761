/*
 * Empty public class that has only a no-argument constructor and holds no state.
 */
package com.evvavio.views.navigation;

public class EmptyNaviHolder {
    public EmptyNaviHolder() {
    }
}
