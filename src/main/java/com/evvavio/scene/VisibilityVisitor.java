/*
 * Sets visibility on every object below a group, each child before its subtree, recursing into
 * nested "DXSceneNode" groups; the starting group itself is left unchanged.
 */
package com.evvavio.scene;

import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneObject;

public class VisibilityVisitor {
    public void applyVisibility(SceneGroup group, boolean flag) {
        for(SceneObject child : group.children) {
            child.setVisible(flag);
            if (child.getTypeName().equals("DXSceneNode"))
                applyVisibility((SceneGroup)child, flag);
        }
    }
}
