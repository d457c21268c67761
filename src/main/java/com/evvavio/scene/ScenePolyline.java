/*
 * Scene object for a line drawn on the map of the fragment's AMap fragment. Setters only store
 * values; update() turns the points into LatLng values and adds the polyline once. render()
 * removes it, so update can draw it again with new settings. Bounds and visibility reach the map
 * only while a polyline exists.
 */
package com.evvavio.scene;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.foundation.utils.GeoPoint;
import com.velsanix.foundation.utils.GeoPointList;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.scene.SceneObject;
import com.evvavio.views.DXAMapViewFragment;

import java.util.ArrayList;
import java.util.List;

public class ScenePolyline extends SceneObject{

	/**
	 * Null before update, after render, or when addPolyline returned null; in that last case the
	 * next update tries again.
	 */
	Polyline polyline = null;
	GeoPointList points = new GeoPointList();
	/**
	 * Width in pixels; GeoJsonLoader passes UiUtils.dpToPx(4).
	 */
	float width = 4.0F;
	/**
	 * Opaque red as an ARGB int, 0xFFFF0000.
	 */
	int color = -65536;
	int zIndex = 0;

	public ScenePolyline() {
		super();
		this.typeName = "DXScenePolyline";
	}
	public GeoPointList getPoints()
	{
		return this.points;
	}
	public ScenePolyline setWidth(float width) {
		this.width = width;
		return this;
	}
	public ScenePolyline setColor(int color) {
		this.color = color;
		return this;
	}


	/**
	 * Stores the given list itself; changes after update do not reach the drawn line.
	 */
	public ScenePolyline setPoints(GeoPointList points) {
		this.points = points;
		return this;
	}

	@Override
	public void setFragment(DXMapViewFragment mapFragment){
		super.setFragment(mapFragment);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Applies only while the polyline exists, that is after update() and before render().
		if (polyline != null) polyline.setVisible(this.visible);
	}

	public float getWidth() {
		return this.width;
	}
	public ScenePolyline setZIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}
	public int getColor() {
		return this.color;
	}
	public int getColorArgb() {
		return this.color;
	}

	@Override
	public void update() {
		if (this.polyline != null) return;
		ArrayList<LatLng> latlngs = new ArrayList<>();
		for (GeoPoint geo : points.points) {
			// GeoPoint holds lng and lat as separate fields, while LatLng takes latitude first.
			LatLng latLng = new LatLng(geo.lat, geo.lng);
			latlngs.add(latLng);
		}
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.addAll(latlngs).width(this.width).color(this.color);
		// Requires the fragment's getFragment() to be a DXAMapViewFragment.
		Polyline aPolyline = ((DXAMapViewFragment)this.fragment.getFragment()).getMap().addPolyline(polylineOptions);
		if (aPolyline != null) {
			aPolyline.setZIndex(this.zIndex);
			this.polyline = aPolyline;
		}
	}

	@Override
	public void finalize() {
		render();
	}
	@Override
	public void render() {
		if (this.polyline == null)
			return;
		this.polyline.remove();
		this.polyline = null;
	}
	/**
	 * Built from the drawn line's points rather than from points, and null before update.
	 */
	@Override
	public BoundingBox getBounds() {
		if (this.polyline == null)
			return null;
		BoundingBox box = new BoundingBox();
		box.reset();
		List<LatLng> ps = this.polyline.getPoints();
		for (int i = 0; i < ps.size(); i++) {
			box.include(ps.get(i).longitude, ps.get(i).latitude);
		}
		return box;
	}
}
