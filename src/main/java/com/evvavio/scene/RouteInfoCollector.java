/*
 * Walks a scene subtree to build a MapRegion whose bounds cover every marker and route overlay in
 * it. Along the way it records the distinct keys those objects carry: labels of default-layer
 * markers, region codes of default-layer overlays, and a fixed out key for overlays on any other
 * layer. The region gets a code and name only when exactly one distinct key was seen, and a code
 * of out clears both.
 */
package com.evvavio.scene;

import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.foundation.utils.MapRegion;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.velsanix.scene.SceneObject;
import com.evvavio.overlay.PolygonOverlay;

import java.util.HashMap;

public class RouteInfoCollector {

    /**
     * Used as a set of distinct keys, with each key mapped to itself.
     */
    protected HashMap<String, String> uniqueKeys = new HashMap<String, String>();
    public String routeName = "";
    public String routeDescription = "";

    public RouteInfoCollector() {
    }

    public MapRegion collectRouteInfo(SceneManager sceneMgr, SceneGroup root) {

        // Reset on every call so that keys and text from an earlier walk cannot carry into this
        // result.
        routeName = "";
        routeDescription = "";
        uniqueKeys.clear();

        BoundingBox box = new BoundingBox();
        box.reset();

        collectRoutes(sceneMgr, root, box);

        MapRegion region = new MapRegion();
        region.bounds =  box;
        region.code = "";
        region.name = "";

        if (uniqueKeys.size() == 1) {

            // With exactly one entry, this loop runs once and picks up that entry's value.
            for (String s : uniqueKeys.keySet()) {
                region.code = uniqueKeys.get(s);
            }
            // The name comes from the last default-layer overlay visited; if the single key came
            // only from markers, the name stays empty.
            region.name = this.routeDescription;
        }

        if (region.code.equals("out")) {
            region.name = "";
            region.code = "";
        }
    return region;
    }

    protected void collectRoutes(SceneManager sceneMgr, SceneGroup node, BoundingBox box) {

        for (SceneObject child : node.children) {

            if (child.getTypeName().equals("DXSceneNode")) {
                collectRoutes(sceneMgr, (SceneGroup)child, box);
            }

            if (child.getTypeName().equals("DXMarker")) {

                if (child.getLayer() == SceneObject.defaultLayer) {
                    SceneMarker marker = (SceneMarker)(child);
                    uniqueKeys.put(marker.getLabel(),marker.getLabel());
                }

                BoundingBox b = child.getBounds();
                if (b != null) box.include(b);
            }

            if (child.getTypeName().equals("DXRouteOverlay")) {

                if (child.getLayer() == SceneObject.defaultLayer) {
                    PolygonOverlay route = (PolygonOverlay)(child);
                    uniqueKeys.put(route.getRegionCode(),route.getRegionCode());
                    this.routeDescription = route.getRegionName();
                } else {
                    uniqueKeys.put("out","out");
                }

                BoundingBox b = child.getBounds();
                if (b != null) box.include(b);
            }
        }
    }
}
