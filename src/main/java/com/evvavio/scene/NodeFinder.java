/*
 * Finds the first nested "DXSceneNode" group with a given name, depth first: each node is checked
 * before its own subtree, and the starting group itself is never checked. Returns null if none
 * match.
 */
package com.evvavio.scene;

import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneObject;

public class NodeFinder
{
	public SceneGroup findNodeByName(SceneGroup group, String name) {
		for(SceneObject child : group.children){
			if (child.getTypeName().equals("DXSceneNode")) {
				if (child.getName().equals(name)) {
					return (SceneGroup)child;
				}
				SceneGroup node = findNodeByName((SceneGroup)child, name);
				if (node != null) {
					return node;
				}
			}
		}
		return null;
	}
}
