/*
 * Carries the map fragment and overlay factory through GeoJsonLoader's calls.
 */
package com.evvavio.scene;

import com.velsanix.map.fragment.DXMapViewFragment;

public class LoadContext
{
    public DXMapViewFragment mapFragment;
    public OverlayFactory factory;
}
