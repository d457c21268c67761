/*
 * BusPath subclass whose copy() returns a SubwayPath, so copies keep busLine and the base fields
 * through BusPath.copyTo.
 */
package com.evvavio.overlay;

public class SubwayPath extends BusPath {
    private static final long serialVersionUID = 2949583179495880681L;

    @Override
    public RoutePath copy() {
        RoutePath path = new SubwayPath();
        this.copyTo(path);
        return path;
    }

    @Override
    public Object clone() {
        return this.copy();
    }
}
