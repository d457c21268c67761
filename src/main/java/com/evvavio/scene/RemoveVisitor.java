/*
 * Tears down a group tree depth first: a nested group is processed before its own render call,
 * render removes the map objects of markers and polylines, and the manager clears each group after
 * all of its children.
 */
package com.evvavio.scene;

import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.velsanix.scene.SceneObject;

public class RemoveVisitor {
    public void removeNodes(SceneManager root, SceneGroup group) {
        for(SceneObject child : group.children) {
            if (child.getTypeName().equals("DXSceneNode"))
                removeNodes(root,(SceneGroup)child);
            child.render();
        }
        root.clearNode(group);
    }
}
