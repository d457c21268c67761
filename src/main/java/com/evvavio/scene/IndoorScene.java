/*
 * A SceneMarker that differs only by type name; visitors that match "DXMarker" skip it.
 */
package com.evvavio.scene;

/**
 * 室内场景平面覆盖物
 */
public class IndoorScene extends SceneMarker
{
	public IndoorScene() {
		super();
		this.typeName = "DXIndoorScene";
	}
}
