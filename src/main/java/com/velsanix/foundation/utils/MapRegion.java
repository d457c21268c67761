/*
 * Plain holder pairing a region's name and code with its BoundingBox.
 */
package com.velsanix.foundation.utils;

public class MapRegion {
    public String name;
    public String code;
    public BoundingBox bounds;
}
