package com.evvavio.overlay;

import com.evvavio.maproute.path.DXIndoorWalkPath;

/**
 * copy() uses RoutePath.copyTo, so indoorPath stays null in the new object.
 */
public class IndoorWalkPath extends RoutePath {
    private static final long serialVersionUID = -8951841795166634386L;
    public DXIndoorWalkPath indoorPath;

    @Override
    public RoutePath copy() {
        IndoorWalkPath path = new IndoorWalkPath();
        this.copyTo(path);
        return path;
    }

    @Override
    public Object clone() {
        return this.copy();
    }
}
