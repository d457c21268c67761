/*
 * Searches a scene group and its nested groups, depth first, for a "DXMarker" object with a given
 * name. The match is kept in foundMarker, which each findMarker call clears first; null means no
 * match.
 */
package com.evvavio.scene;

import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.velsanix.scene.SceneObject;

public class MarkerFinder
{
	public SceneMarker foundMarker = null;

	public SceneMarker findMarker(SceneManager root, SceneGroup group, String name) {
		this.foundMarker = null;
		searchMarker(root, group, name);
		return this.foundMarker;
	}
	protected void searchMarker(SceneManager root, SceneGroup group, String name) {
		for(SceneObject child : group.children){
			if (child.getTypeName().equals("DXSceneNode"))
				searchMarker(root,(SceneGroup)child,name);
			if (!child.getTypeName().equals("DXMarker"))continue;
			SceneMarker marker = (SceneMarker)child;
			if (marker.getName().equals(name)) {
				this.foundMarker = marker;
				break;
			}
		}
	}
}
