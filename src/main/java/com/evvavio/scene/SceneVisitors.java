/*
 * Holds one shared instance of each visitor and finder in static fields. Instances keep results
 * between calls, such as MarkerFinder.foundMarker and PointCollector's ids, so callers read them
 * right after their own call.
 */
package com.evvavio.scene;

public class SceneVisitors {
    public static NodeFinder nodeFinder = new NodeFinder();
    public static VisibilityVisitor visibilityVisitor = new VisibilityVisitor();

    public static RemoveVisitor removeVisitor = new RemoveVisitor();
    public static NodeRemover zIndexVisitor = new NodeRemover();
    public static SelectionUpdater iconVisitor = new SelectionUpdater();
    public static OverlayCollector selectVisitor = new OverlayCollector();

    public static MarkerCollector pointVisitor = new MarkerCollector();
    public static PointCollector boundsCollector = new PointCollector();

    public static MarkerFinder markerFinder = new MarkerFinder();

    public static  RouteInfoCollector scaleVisitor = new RouteInfoCollector();
}
