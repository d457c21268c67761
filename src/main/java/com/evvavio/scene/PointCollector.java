/*
 * Builds one bounding box that covers the position of every "DXMarker" under a group, recursing
 * through nested "DXSceneNode" groups. Each collectPoints call starts from a reset box and clears
 * firstId and lastId. Other object types, including polylines and IndoorScene markers, add nothing
 * to the box.
 */
package com.evvavio.scene;

import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.velsanix.scene.SceneObject;

import java.util.ArrayList;

public class PointCollector
{
	public String firstId = "";
	public String lastId = "";
	protected ArrayList<String> markerIds = new ArrayList<>();

	public BoundingBox collectPoints(SceneManager root, SceneGroup group) {
		this.firstId = "";
		this.lastId = "";
		BoundingBox box = new BoundingBox();
		box.reset();

		collectPointsInto(root, group, box);
		return box;
	}
	protected void collectPointsInto(SceneManager root, SceneGroup group, BoundingBox box) {
		for(SceneObject child : group.children){
			if (child.getTypeName().equals("DXSceneNode"))
				collectPointsInto(root,(SceneGroup)child,box);
			if (child.getTypeName().equals("DXMarker"))
			{
				((SceneMarker)child).getLayer();
				int layer = SceneObject.defaultLayer;
				BoundingBox bounds = child.getBounds();
				if (bounds != null) {
					box.include(bounds);
				}
			}
		}
	}
}
