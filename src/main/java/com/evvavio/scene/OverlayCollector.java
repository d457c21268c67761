/*
 * Computes the combined bounds of everything in a scene subtree, recursing into nested scene
 * nodes.
 */
package com.evvavio.scene;

import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.velsanix.scene.SceneObject;

public class OverlayCollector {

    public OverlayCollector() {
    }

    public BoundingBox collectOverlays(SceneManager sceneMgr, SceneGroup node) {

        BoundingBox box = new BoundingBox();
        box.reset();

        collectOverlaysInto(sceneMgr,node,box);

        return box;
    }

    protected void collectOverlaysInto(SceneManager sceneMgr, SceneGroup node, BoundingBox box) {

        for (SceneObject child : node.children) {
            if (child.getTypeName().equals("DXSceneNode")) {
                collectOverlaysInto(sceneMgr,(SceneGroup)child,box);
            }
            // Every child adds its bounds, groups included, so a group's own bounds are added
            // after its contents; children that report no bounds are skipped.
            BoundingBox b = child.getBounds();
            if (b != null) box.include(b);
        }
    }
}
