/*
 * Marks only the given object as selected in a scene subtree and clears selection on every other
 * object, recursing into nested scene nodes; passing null deselects everything.
 */
package com.evvavio.scene;

import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneObject;

public class SelectionUpdater {

    public SelectionUpdater() {
    }

    public void updateSelection(SceneGroup node, SceneObject selectedObject) {

        for (SceneObject child : node.children) {
            child.setSelected(child == selectedObject ? true : false);
            if (child.getTypeName().equals("DXSceneNode")) {
                updateSelection((SceneGroup)child, selectedObject);
            }
        }
    }
}
