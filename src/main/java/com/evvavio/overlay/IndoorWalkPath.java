package com.evvavio.overlay;

import com.evvavio.maproute.path.DXIndoorWalkPath;

/**
 * copy() shares indoorPath (the floor and steps the indoor navigation reads) with the new object.
 */
public class IndoorWalkPath extends RoutePath {
    private static final long serialVersionUID = -8951841795166634386L;
    public DXIndoorWalkPath indoorPath;

    @Override
    public RoutePath copy() {
        IndoorWalkPath path = new IndoorWalkPath();
        this.copyTo(path);
        path.indoorPath = this.indoorPath;
        return path;
    }

    @Override
    public Object clone() {
        return this.copy();
    }
}
