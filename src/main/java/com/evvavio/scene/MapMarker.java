/*
 * Wraps one AMap marker together with the settings used to build it. Chained setters only store
 * values; createMarker or addToMap builds the marker once from them, and setMapFragment must be
 * called first. Only position, alpha, selection and visibility reach a marker that already exists,
 * so other setters take effect after removeMarker and a new build. Selection switches between the
 * normal icon, scaled by scale, and the selected icon at full size.
 */
package com.evvavio.scene;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.velsanix.foundation.utils.GeoPoint3;
import com.evvavio.utlis.MapUtils;
import com.evvavio.views.DXAMapViewFragment;

public class MapMarker
{
	/**
	 * Null until a build; position and alpha updates check it, and removeMarker resets it so the
	 * next build creates a new marker.
	 */
	Marker amapMarker = null;
	DXAMapViewFragment mapFragment = null;
	GeoPoint3 position = new GeoPoint3();
	String title = "";
	String snippet = "";
	String normalIcon = "";
	String selectedIcon = "";
	int width = 20;
	int height = 20;
	float alpha = 1.0F;
	/**
	 * The default anchor is the horizontal center of the icon's bottom edge.
	 */
	float anchorX = 0.5F;
	float anchorY = 1.0F;
	/**
	 * Applies only to the normal icon; the selected icon is loaded at width by height.
	 */
	float scale = 1.0F;
	protected boolean selected = false;

	public GeoPoint3 getPosition() {
		return this.position;
	}
	public MapMarker setAnchorX(float f) {
		this.anchorX = f;
		return this;
	}
	public MapMarker setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}


	public MapMarker setPosition(GeoPoint3 position) {
		this.position = position;
		if (this.amapMarker != null) {
			this.amapMarker.setPosition(MapUtils.toLatLng(position));
		}
		return this;
	}


	public MapMarker setSnippet(String title) {
		this.snippet = title;
		return this;
	}


	/**
	 * Uses the caller's descriptor instead of loading an icon, so size, scale and selection have
	 * no effect here; a call while a marker exists does nothing.
	 */
	public void addToMap(BitmapDescriptor descriptor) {
		if (this.amapMarker != null) return;
		MarkerOptions options = new MarkerOptions().snippet(this.snippet).alpha(this.alpha).anchor(this.anchorX, this.anchorY).position(MapUtils.toLatLng(this.position));
		options.icon(descriptor);
		options.title(this.title);
		this.amapMarker = this.mapFragment.getMap().addMarker(options);
		// A marker with exactly this title is raised above the other markers.
		if (title.equals("我的位置"))
			this.amapMarker.setToTop();
	}


	public void setMapFragment(DXAMapViewFragment amapViewFragment) {
		this.mapFragment = amapViewFragment;
	}
	public void setVisible(boolean visible) {
		this.amapMarker.setVisible(visible);
	}
	public MapMarker setAnchorY(float f) {
		this.anchorY = f;
		return this;
	}
	public MapMarker setNormalIcon(String normalIcon) {
		this.normalIcon = normalIcon;
		return this;
	}
	/**
	 * Example: width 20, height 20 and scale 0.75, not selected, load the normal icon at 15 by 15;
	 * the cast truncates, so a width of 21 gives 15 as well.
	 */
	public void createMarker() {
		if (this.amapMarker != null)
			return;
		String iconName = this.selected? this.selectedIcon : this.normalIcon;
		double scale = this.selected? 1.0D : this.scale;
		AMap map = this.mapFragment.getMap();
		MarkerOptions options = new MarkerOptions().snippet(this.snippet).alpha(this.alpha).anchor(this.anchorX, this.anchorY).position(MapUtils.toLatLng(this.position));
		this.amapMarker = map.addMarker(options.icon(MapUtils.loadBitmapDescriptor(iconName, (int)((double)this.width * scale), (int)((double)this.height * scale))).title(this.title));
	}
	public void setSelected(boolean selected) {
		// An unchanged state returns early. The new state is kept even with no live marker, so a
		// later createMarker starts with the matching icon.
		if (this.selected == selected) return;
		this.selected = selected;
		String iconName = this.selected? this.selectedIcon : this.normalIcon;
		if (this.amapMarker != null){
			// Selected markers sit at z-index 100 and unselected ones at 1, so a selected icon
			// draws above the rest.
			this.amapMarker.setZIndex(this.selected ? 100.0F : 1.0F);
			double scale = this.selected ? 1.0D : this.scale;
			this.amapMarker.setIcon(MapUtils.loadBitmapDescriptor(iconName, (int)((double)this.width * scale), (int)((double)this.height * scale)));
		}
	}

	public MapMarker setScale(float f) {
		this.scale = f;
		return this;
	}


	public MapMarker setSelectedIcon(String selectedIcon) {
		this.selectedIcon = selectedIcon;
		return this;
	}


	public void removeMarker() {

		if (this.amapMarker != null) {
			this.amapMarker.remove();
			this.amapMarker = null;
		}
	}


	public MapMarker setTitle(String title) {
		this.title = title;
		return this;
	}
	public void setAlpha(float f) {
		this.alpha = f;
		if (this.amapMarker != null)
			this.amapMarker.setAlpha(f);
	}

	/**
	 * Removes the map marker when the object is collected, if removeMarker was not called before.
	 */
	@Override
	public void finalize() {
		removeMarker();
	}
}
