package com.velsanix.foundation.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One floor of io_navi.json: its locating index, its name and its outline polygons.
 */
public class FloorInfo {
    public String index;
    public String name;
    public List<Polygon> polygons = new ArrayList<>();
}
