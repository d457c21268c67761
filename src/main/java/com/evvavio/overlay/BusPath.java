/*
 * Bus leg of a route: copy() and clone() build a new BusPath, and copyTo() adds the shared busLine
 * reference to the base fields.
 */
package com.evvavio.overlay;

public class BusPath extends RoutePath {
    private static final long serialVersionUID = 4540749535179888047L;
    public TransitLine busLine;

    @Override
    public RoutePath copy() {
        RoutePath path = new BusPath();
        this.copyTo(path);
        return path;
    }

    @Override
    public void copyTo(RoutePath path) {
        // path must be a BusPath or a subclass, or the cast throws ClassCastException.
        super.copyTo(path);
        ((BusPath) path).busLine = this.busLine;
    }

    @Override
    public Object clone() {
        return this.copy();
    }
}
