/*
 * Computes the combined bounds of every marker in a scene subtree whose icon name matches a given
 * name, searching nested scene nodes recursively.
 */
package com.evvavio.scene;

import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.velsanix.scene.SceneObject;

public class MarkerCollector {

    public MarkerCollector() {
    }

    public BoundingBox collectMarkers(SceneManager sceneMgr, SceneGroup node, String markerName) {

        BoundingBox box = new BoundingBox();
        box.reset();

        collectMarkersInto(sceneMgr,node,box,markerName);

        return box;
    }

    protected void collectMarkersInto(SceneManager sceneMgr, SceneGroup node, BoundingBox box, String markerName) {

        for (SceneObject child : node.children) {
            // Nested groups are searched but are never matched themselves, since only DXMarker
            // children are tested against the name.
            if (child.getTypeName().equals("DXSceneNode")) {
                collectMarkersInto(sceneMgr,(SceneGroup)child,box,markerName);
            }

            if (child.getTypeName().equals("DXMarker")) {
                SceneMarker marker = (SceneMarker)(child);
                // A null markerName matches no marker, because equals returns false for null.
                if(marker.getIconName().equals(markerName))
                {
                    BoundingBox b = child.getBounds();
                    if (b != null) box.include(b);
                }
            }
        }
    }
}
