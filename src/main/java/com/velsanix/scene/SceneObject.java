/*
 * Base class for scene nodes. It holds a name, type name, id, visibility, selection, layer, a
 * parent group and a DXMapViewFragment, with empty update, render and finalize hooks, and defaults
 * of not clickable and no bounds for subclasses to override. Ids must be set before an object is
 * added, because groups and the manager key objects by them.
 */
package com.velsanix.scene;

import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.map.fragment.DXMapViewFragment;

public class SceneObject {

	// defaults
	public static int defaultLayer = 0;
	public static int defaultWeight = 1;

	// context fields
	public SceneGroup parent = null;
	protected DXMapViewFragment fragment = null;

	// common fields
	protected String name = "";
	protected String typeName = "DXSceneObject";
	protected String objectId = "";
	protected boolean visible = true;
	protected boolean selected = false;
	protected int layer = defaultLayer;

	public void setFragment(DXMapViewFragment fragment) {
		this.fragment = fragment;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void update(){

	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	@Override
	public void finalize(){

	}

	public void render() {

	}

	public int getLayer() {
		return this.layer;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public String getName() {
		return this.name;
	}

	public boolean isClickable() {
		return false;
	}

	public BoundingBox getBounds() {
		return null;
	}

	public String getObjectId() {
		return this.objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getTypeName() {
		return this.typeName;
	}
}
