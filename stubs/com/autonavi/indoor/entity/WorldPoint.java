// Stand-in for the AutoNavi indoor SDK's point type (com.autonavi.indoor, not served): the fields
// the project reads from a native locating result.
package com.autonavi.indoor.entity;

/**
 * A locating result: x is the longitude, y the latitude, layerId the engine's floor layer; a
 * layerId of -100 or less means there is no fix.
 */
public class WorldPoint {
    public double x;
    public double y;
    public int layerId = -100;

    public WorldPoint() {
    }
}
