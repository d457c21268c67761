/*
 * Mutable holder of an ordered, initially empty list of GeoPoint values.
 */
package com.velsanix.foundation.utils;

import java.util.ArrayList;
import java.util.List;

public class GeoPointList {
    public List<GeoPoint> points = new ArrayList<GeoPoint>();
}
