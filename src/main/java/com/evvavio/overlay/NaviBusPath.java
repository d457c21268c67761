/*
 * NaviPath subclass whose copy() and clone() return a NaviBusPath filled by the inherited copyTo,
 * so naviPath and routeId carry over.
 */
package com.evvavio.overlay;

public class NaviBusPath extends NaviPath {
    private static final long serialVersionUID = -190498382821296890L;

    @Override
    public RoutePath copy() {
        RoutePath path = new NaviBusPath();
        this.copyTo(path);
        return path;
    }

    @Override
    public Object clone() {
        return this.copy();
    }
}
