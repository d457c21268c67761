/*
 * Reads a JSON stop list from the app data directory and turns it into scene objects under the
 * location manager's root. loadBdList parses the file and hands a LoadContext to addArea, which
 * creates one new group and sends each "filelist" entry through addStopMarkers to addStopMarker.
 * Each entry first gets its feature outlines as polylines through addPolygons and addPolygon, then
 * an IndoorScene marker unless it is hidden. The parse helpers turn GeoJSON-style coordinate
 * arrays or a comma-separated text field into points, with zero for missing numbers. Each created
 * object is updated onto the map before it is attached to its group.
 */
package com.evvavio.scene;

import android.graphics.Color;

import com.velsanix.foundation.resource.ResourceManager;
import com.velsanix.foundation.utils.GeoPoint;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.GeoPointList;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.velsanix.scene.SceneObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoJsonLoader {
    /**
     * Index 0 is read as longitude and index 1 as latitude; a missing or non-numeric entry becomes
     * 0.0, so [116.4] gives lng 116.4 and lat 0.0.
     */
    public static GeoPoint parsePoint(JSONArray jsonArray) {
        GeoPoint point = new GeoPoint();
        point.lng = jsonArray.optDouble(0, 0.0D);
        point.lat = jsonArray.optDouble(1, 0.0D);
        return point;
    }
    //transform json object to point list
    public static GeoPointList parseGeometry(JSONObject object) {
        // Returns null for a null geometry or one without a coordinates array; otherwise it
        // returns a list, which may be empty.
        if (object == null) {
            return null;
        }
        // A missing type counts as LineString, whose coordinates are one flat array of points; any
        // other type is read as an array of arrays, and all inner arrays are joined into one list,
        // so a polygon with an outer ring and a hole gives both rings' points back to back.
        String type = object.optString("type", "LineString");
        JSONArray coords = object.optJSONArray("coordinates");
        if (coords == null) {
            return null;
        }
        GeoPointList pointList = new GeoPointList();
        JSONArray pointJson = null;
        GeoPoint point = null;
        if (type.equals("LineString")) {
            for (int i = 0; i < coords.length(); i++) {
                // Entries that are not arrays are skipped rather than turned into (0, 0).
                pointJson = coords.optJSONArray(i);
                if (pointJson != null) {
                    point = parsePoint(pointJson);
                    pointList.points.add(point);
                }
            }
        } else {
            for (int i = 0; i < coords.length(); i++) {
                JSONArray arr = coords.optJSONArray(i);
                if (arr != null)
                    for (int j = 0; j < arr.length(); j++) {
                        pointJson = arr.optJSONArray(j);
                        if (pointJson != null) {
                            point = parsePoint(pointJson);
                            pointList.points.add(point);
                        }
                    }
            }
        }
        return pointList;
    }
    //parse a comma separated coordinate string into a point
    public static GeoPoint3 parsePointField(JSONObject object, String name) {
        // A missing key gives an empty string, which splits into one part and so falls back to (0,
        // 0). For "116.4,39.9" the constructor gets 39.9 first and 116.4 second, and any parts
        // after the second are ignored. A non-numeric part throws NumberFormatException, which is
        // not caught here.
        String value = object.optString(name);
        String[] numbers = value.split(",");
        GeoPoint3 point;
        if (numbers.length < 2) {
            point = new GeoPoint3(0.0D, 0.0D);
        } else {
            point = new GeoPoint3(Double.parseDouble(numbers[1]), Double.parseDouble(numbers[0]));
        }
        return point;
    }
    //load subway stop map json
    public static void loadBdList(DXMapViewFragment fragment, String name) {
        // The path is fixed under the configured data directory.
        String fileName = MapConfigManager.getInstance().dataDir + "appConfig/bdlist.json";
        ResourceManager res = ResourceManager.getInstance();
        String json = res.readText(fileName);
        // Empty text ends loading before anything is created.
        if (json.length() == 0) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            LoadContext ctx = new LoadContext();
            ctx.mapFragment = fragment;
            // The shared factory sets each object's fragment from its own initialize call, not
            // from ctx.mapFragment, so OverlayFactory must be initialized before loading.
            ctx.factory = OverlayFactory.getInstance();
            addArea(ctx, fragment.getLocationManager().root, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * A null array returns at once; null entries are passed on and ignored by addPolygon.
     */
    public static void addPolygons(LoadContext loadCtx,SceneGroup group, JSONArray array) {
        if (array == null)
            return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            GeoJsonLoader.addPolygon(loadCtx, group, object);
        }
    }
    //加载子地图集合
    public static void addArea(LoadContext ctx, SceneGroup parentGroup, JSONObject jsonObject) {
        // Keep suspendUpdates and resumeUpdates paired: every path between them must reach
        // resumeUpdates.
        SceneManager manager = ctx.mapFragment.getLocationManager();
        manager.suspendUpdates();
        String areaName = "地铁路线";
        // The group gets a fresh id and a fixed name, and it is attached to the parent before any
        // children are added to it.
        SceneGroup group = ctx.factory.createSceneNode(IdGenerator.generateId(), areaName);
        manager.addChild(parentGroup, group);
        GeoJsonLoader.addPlaceholders(ctx, group, jsonObject.optJSONArray("subAreas"));
        // Each filelist entry becomes its feature outlines plus an optional marker through
        // addStopMarker.
        GeoJsonLoader.addStopMarkers(ctx,group,jsonObject.optJSONArray("filelist"));
        manager.resumeUpdates();
    }
    //transform the first ring of coordinates to a point list
    public static GeoPointList parseRing(JSONObject object) {
        // Null geometry or missing coordinates give null; unlike parseGeometry, the type field is
        // not read.
        if (object == null)
            return null;
        JSONArray coord = object.optJSONArray("coordinates");
        if (coord == null)
            return null;
        GeoPointList pointList = new GeoPointList();
        for (int i = 0; i < coord.length(); i++) {
            JSONArray arr = coord.optJSONArray(i);
            if (arr == null)
                continue;
            for (int j = 0; j < arr.length(); j++) {
                JSONArray point = arr.optJSONArray(j);
                if (point != null) {
                    GeoPoint p = parsePoint(point);
                    pointList.points.add(p);
                }
            }
            // Only the first entry that is an array is read. For [[[1,2],[3,4]],[[5,6]]] the
            // result is (1,2),(3,4), and leading non-array entries are passed over by the continue
            // above.
            break;
        }
        return pointList;
    }
    /**
     * A null array returns at once; each entry goes to addLine, which ignores null entries.
     */
    public static void addLines(LoadContext loadContext, SceneGroup sceneGroup, JSONArray array) {
        if (array == null)
            return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            GeoJsonLoader.addLine(loadContext, sceneGroup, object);
        }
    }
    /**
     * Draws one polygon feature as its outline: the first ring becomes a 4 dp polyline at z-index
     * 1000, named from FT_NAME_DP.
     */
    public static void addPolygon(LoadContext loadContext, SceneGroup group, JSONObject object) {
        if (object == null)
            return;
        SceneManager sceneManager = loadContext.mapFragment.getLocationManager();
        JSONObject properties = object.optJSONObject("properties");
        String name = "";
        // COLOR must be hex text without the '#'. Color.parseColor throws IllegalArgumentException
        // on text it cannot read, and that ends the whole load.
        String color = "0166cc";
        if (properties != null) {
            name = properties.optString("FT_NAME_DP", "");
            color = properties.optString("COLOR", "0166cc");
        }
        JSONObject geometry = object.optJSONObject("geometry");
        GeoPointList points = GeoJsonLoader.parseRing(geometry);
        ScenePolyline polyline = loadContext.factory.createScenePolyline(IdGenerator.generateId(), name);
        // update() creates the map polyline at once, so points, width, z-index and color must be
        // set before it; later setters do not reach the drawn line.
        polyline.setPoints(points).setWidth(UiUtils.dpToPx(4)).setZIndex(1000).setColor(Color.parseColor("#" + color)).update();
        sceneManager.addChild(group, polyline);
    }
    public static void addPlaceholders(LoadContext loadContext,SceneGroup sceneGroup, JSONArray array) {

    }
    /**
     * Works like addPolygon, except that parseGeometry reads every point of a LineString, or every
     * ring of other types, into one line.
     */
    public static void addLine(LoadContext loadContext, SceneGroup group, JSONObject object) {
        if (object == null)
            return;
        SceneManager sceneManager = loadContext.mapFragment.getLocationManager();
        JSONObject properties = object.optJSONObject("properties");
        String name = "";
        String color = "0166cc";
        if (properties != null) {
            name = properties.optString("FT_NAME_DP", "");
            color = properties.optString("COLOR", "0166cc");
        }
        JSONObject geometry = object.optJSONObject("geometry");
        GeoPointList points = GeoJsonLoader.parseGeometry(geometry);
        ScenePolyline polyline = loadContext.factory.createScenePolyline(IdGenerator.generateId(), name);
        polyline.setPoints(points).setWidth(UiUtils.dpToPx(4)).setZIndex(1000).setColor(Color.parseColor(new StringBuilder().append("#").append(color).toString())).update();
        sceneManager.addChild(group, polyline);
    }
    /**
     * A null array returns at once; null entries are ignored by addStopMarker.
     */
    public static void addStopMarkers(LoadContext loadContext, SceneGroup group, JSONArray array) {
        if (array == null)
            return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            GeoJsonLoader.addStopMarker(loadContext, group, object);
        }
    }
    public static void addStopMarker(LoadContext loadContext, SceneGroup group, JSONObject object) {
        if (object == null)
            return;
        // Outlines are added even when the icon is hidden below.
        JSONArray features = object.optJSONArray("features");
        if (features != null) {
            GeoJsonLoader.addPolygons(loadContext, group, features);
        }
        SceneManager manager = loadContext.mapFragment.getLocationManager();
        // A missing showIcon counts as true; any value whose text is not exactly "true" skips the
        // marker.
        if (!object.optString("showIcon", "true").equals("true"))
            return;
        String name = object.optString("cn_name", "");
        String bdId = object.optString("bdid", "");
        String iconName = object.optString("icon", "normal_stop.png");
        // location is a comma-separated text field; see parsePointField for defaults.
        GeoPoint3 position = GeoJsonLoader.parsePointField(object, "location");
        // The marker is named with the bdid value. cn_name goes into category and the icon file
        // name into title, which SceneMarker.addMarker passes on as the normal icon.
        IndoorScene indoorScene = loadContext.factory.createIndoorScene(IdGenerator.generateId(), bdId);
        indoorScene.setLayer(SceneObject.defaultWeight);
        // update() runs before the marker joins the group, so it is placed on the map with exactly
        // the settings above.
        indoorScene.setPosition(position).setTitle(iconName).setCategory(name).setSize(32, 32).update();
        manager.addChild(group, indoorScene);

    }
}
