/*
 * Single shared creator of scene objects and route overlays. initialize must run before any create
 * method: scene nodes, markers and polylines take its DXMapViewFragment, and each route overlay is
 * built with the DXAMapViewFragment's context and map, so an earlier call leaves fragments null or
 * throws NullPointerException. Each create method sets the given id and name on the new object,
 * and route overlays also cast the RoutePath to the subtype whose data they read.
 */
package com.evvavio.scene;

import android.content.Context;

import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.scene.SceneGroup;
import com.evvavio.overlay.BusPath;
import com.evvavio.overlay.IndoorWalkPath;
import com.evvavio.overlay.LabelOverlay;
import com.evvavio.overlay.NaviPath;
import com.evvavio.overlay.PolygonOverlay;
import com.evvavio.overlay.RoutePath;
import com.evvavio.overlay.SubwayRouteOverlay;
import com.evvavio.overlay.TransitRouteOverlay;
import com.evvavio.overlay.WalkNaviPath;
import com.evvavio.overlay.WalkRouteOverlay;
import com.evvavio.utlis.DXLatLonPoint;
import com.evvavio.views.DXAMapViewFragment;

public class OverlayFactory
{

	private static OverlayFactory instance;
	protected DXMapViewFragment mapFragment = null;
	protected DXAMapViewFragment amapFragment = null;
	protected Context context = null;

	/**
	 * Builds the overlay on the AMap map from path.naviPath.
	 */
	public LabelOverlay createLabelOverlay(String objectId, String objectName, NaviPath path) {
		LabelOverlay overlay = new LabelOverlay(this.amapFragment.getContext(), this.amapFragment.getMap(), path.naviPath);
		overlay.setObjectId(objectId);
		overlay.setName(objectName);
		return overlay;
	}



	/**
	 * routeResult must be an IndoorWalkPath or the cast throws ClassCastException; the overlay is
	 * drawn 20 dp wide with its markers hidden.
	 */
	public PolygonOverlay createPolygonOverlay(String objectId, String objectName, RoutePath routeResult) {
		PolygonOverlay overlay = new PolygonOverlay(this.amapFragment.getContext(), this.amapFragment.getMap(), null, ((IndoorWalkPath)routeResult).indoorPath, routeResult.start, routeResult.end, routeResult.flags);
		overlay.setObjectId(objectId);
		overlay.setName(objectName);
		overlay.setLineWidth(UiUtils.dpToPx(20));
		overlay.setMarkersVisible(false);
		return overlay;
	}



	/**
	 * Creates the single instance on the first call and returns the same one after that.
	 */
	public static OverlayFactory getInstance() {
		if (OverlayFactory.instance == null) {
			OverlayFactory.instance = new OverlayFactory();
		}
		return OverlayFactory.instance;
	}
	/**
	 * Replaces both fragments; objects created earlier keep the fragment they were given.
	 */
	public void initialize(DXMapViewFragment mapFragment, DXAMapViewFragment amapFragment) {
		this.mapFragment = mapFragment;
		this.amapFragment = amapFragment;
	}

	public SceneGroup createSceneNode(String objectId, String objectName) {
		SceneGroup node = new SceneGroup();
		node.setObjectId(objectId);
		node.setName(objectName);
		node.setFragment(this.mapFragment);
		return node;
	}

	public IndoorScene createIndoorScene(String objectId, String objectName) {
		IndoorScene marker = new IndoorScene();
		marker.setObjectId(objectId);
		marker.setName(objectName);
		marker.setFragment(this.mapFragment);
		return marker;
	}

	/**
	 * routeResult must be a WalkNaviPath, and routeResult.start and end must be non-null. The
	 * color and details fields are passed as the start and end types, and the line is 20 dp wide
	 * with markers shown.
	 */
	public WalkRouteOverlay createLineOverlay(String objectId, String objectName, RoutePath routeResult)
	{
		DXLatLonPoint start = routeResult.start.point;
		DXLatLonPoint end = routeResult.end.point;
		WalkRouteOverlay overlay = new WalkRouteOverlay(this.amapFragment.getContext(), this.amapFragment.getMap(), null, ((WalkNaviPath)routeResult).walkPath, start, end);
		overlay.setObjectId(objectId);
		overlay.setName(objectName);
		overlay.setStartType(routeResult.color);
		overlay.setEndType(routeResult.details);
		overlay.setLineWidth(UiUtils.dpToPx(20));
		overlay.setMarkersVisible(true);
		return overlay;
	}

	public SceneMarker createSceneMarker(String objectId, String objectName) {
		SceneMarker marker = new SceneMarker();
		marker.setObjectId(objectId);
		marker.setName(objectName);
		marker.setFragment(this.mapFragment);
		return marker;
	}

	/**
	 * routeResult must be a BusPath. The overlay is built from its busLine with markers shown, a
	 * 13 dp line and the same start and end type mapping as createLineOverlay.
	 */
	public TransitRouteOverlay createArcOverlay(String objectId, String objectName, RoutePath routeResult)
	{
		DXLatLonPoint start = routeResult.start.point;
		DXLatLonPoint end = routeResult.end.point;
		TransitRouteOverlay overlay = new TransitRouteOverlay(this.amapFragment.getContext(), this.amapFragment.getMap(), ((BusPath)routeResult).busLine, start, end);
		overlay.setObjectId(objectId);
		overlay.setName(objectName);
		overlay.setMarkersVisible(true);
		overlay.setStartType(routeResult.color);
		overlay.setEndType(routeResult.details);
		overlay.setLineWidth(UiUtils.dpToPx(13));
		return overlay;
	}

	/**
	 * The polyline is not drawn until its update() is called.
	 */
	public ScenePolyline createScenePolyline(String objectId, String objectName) {
		ScenePolyline polyline = new ScenePolyline();
		polyline.setObjectId(objectId);
		polyline.setName(objectName);
		polyline.setFragment(this.mapFragment);
		return polyline;
	}

	/**
	 * Same inputs and settings as createArcOverlay, but builds a SubwayRouteOverlay.
	 */
	public SubwayRouteOverlay createGroundOverlay(String objectId, String objectName, RoutePath routeResult)
	{
		DXLatLonPoint start = routeResult.start.point;
		DXLatLonPoint end = routeResult.end.point;
		SubwayRouteOverlay overlay = new SubwayRouteOverlay(this.amapFragment.getContext(), this.amapFragment.getMap(), ((BusPath)routeResult).busLine, start, end);

		overlay.setObjectId(objectId);
		overlay.setName(objectName);
		overlay.setMarkersVisible(true);
		overlay.setStartType(routeResult.color);
		overlay.setEndType(routeResult.details);
		overlay.setLineWidth(UiUtils.dpToPx(13));
		return overlay;
	}
}
