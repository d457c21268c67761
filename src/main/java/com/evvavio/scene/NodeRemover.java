/*
 * Removes a scene subtree from the scene manager depth first, so nested groups are cleared and
 * removed before the group that contains them.
 */
package com.evvavio.scene;

import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.velsanix.scene.SceneObject;

public class NodeRemover {

    public NodeRemover () {
    }

    public void removeNodes(SceneManager sceneMgr, SceneGroup node) {

        // children first, then the node itself
        for (SceneObject child : node.children) {
            if (child.getTypeName().equals("DXSceneNode")) {
                removeNodes(sceneMgr, (SceneGroup)child);
            }

            child.render();
        }

        sceneMgr.clearNode(node);

        sceneMgr.removeObject(node);
    }
}
