/*
 * Singleton holding the settings of the currently loaded map: names and codes, service addresses,
 * feature flags, trip modes, floors with their geofence polygons, shortcut bars and an overall
 * bounding box. load calls reset and then parseConfig, which fills fields from a JSON object and
 * hands sub-objects to helper methods. Floors must be parsed before geofences, because
 * parseGeofence attaches polygons only to floors already in floorsByName. parsePoint also widens
 * bounds, so every coordinate parsed after bounds.reset in parseConfig ends up inside the box.
 */
package com.velsanix.foundation.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.velsanix.foundation.resource.ResourceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapConfig {
    /**
     * Created on the first getInstance call; being public, it can also be replaced directly.
     */
    public static MapConfig mInstance;
    public String appKey = "";

    public String name = ""; //地图名称
    public String buildingId = ""; //建筑物id
    public String cityName = ""; //城市名
    public String cityCode = ""; //城市代码
    public String provider = "dx"; //厂商标识
    public String version = "1"; //版本号
    public String routeService = ""; //路径规划地址
    public String searchUrl = ""; //搜索地址
    public String link = "";
    public String transferSearchUrl = "https://maps.example/loctrack/device/queryPoiIds?"; //换乘搜索地址
    public String mapLevel = ""; //打开地图级别
    public String priority = ""; //优先级
    public GeoPoint center = new GeoPoint(); //中心点
    public String startFloor = "";
    public GeoPoint startPosition = new GeoPoint();
    /**
     * Default order of trip mode codes; reset restores the same values and parseTripModes replaces
     * the array.
     */
    public int[] tripModes = {4, 5, 0, 1, 2};
    public String[] tripModeIcons = {"tripModes/drive_3x.png",
            "tripModes/bus_3x.png",
            "tripModes/walk_3x.png",
            "tripModes/indoor_3x.png",
            "tripModes/taxi_3x.png",
            "tripModes/subway_3x.png"};
    /**
     * Six names that match tripModeIcons by position.
     */
    public String[] tripModeNames = {"驾车", "公交", "步行", "室内", "打车", "地铁"};

    /**
     * Both maps share the same FloorInfo objects: floorsByName is keyed by floor name,
     * floorsByIndex by the index written as a string, such as "2".
     */
    public HashMap<String, FloorInfo> floorsByName = new HashMap<String, FloorInfo>();
    public HashMap<String, FloorInfo> floorsByIndex = new HashMap<String, FloorInfo>();

    public boolean outdoorEnabled = true; //是否支持室外地图
    public boolean outputBleInfo = false; //是否输出蓝牙信息
    public boolean hasIndoorMap = true; //是否有室内地图
    public boolean hasIndoorLocation = false; //是否支持室内定位

    public BoundingBox bounds = new BoundingBox();
    public ShortcutGroup indoorShortcuts = new ShortcutGroup("indoor", new ArrayList<ShortcutItem>()); //底部导航条
    public ShortcutGroup outdoorShortcuts = new ShortcutGroup("outdoor", new ArrayList<ShortcutItem>());
    public ShortcutGroup indoorSecondaryShortcuts = new ShortcutGroup("indoor", new ArrayList<ShortcutItem>());
    public ShortcutGroup outdoorSecondaryShortcuts = new ShortcutGroup("outdoor", new ArrayList<ShortcutItem>());

    public String defaultBuildingId = "B000A00001";

    // 默认配置
    public int searchPageCountDefault = 30;
    public String searchCenterType = "city_station";

    public String extraInfo = "";
    public GeoPoint fallbackPoint = new GeoPoint();

    public boolean trackingEnabled = false;
    public boolean recordingEnabled = false;
    /**
     * parseConfig uses the current value as its default and reset leaves it alone, so a value from
     * an earlier load persists when the key is absent.
     */
    public int uploadLocationLogFreq = 5000;

    // 是否启用高德地图的室内地图展示
    public boolean muxSupport = false;

    /**
     * Fallbacks read by reset and parseConfig when a key is missing; changing them changes what
     * the next load produces.
     */
    public int defaultTripModeFallback = 4;
    public int defaultMapStrategy = 0;
    public double defaultRange = 2000;

    public static MapConfig getInstance() {
        if (mInstance == null) {
            mInstance = new MapConfig();
        }
        return mInstance;
    }

    public int defaultTripMode = 4;
    public int searchPageCount = 30;
    public int mapStrategy = 0;

    /**
     * Reads [lng, lat], with 0.0 for a missing or non-numeric element, and widens bounds to
     * include the point as a side effect.
     */
    public GeoPoint parsePoint(JSONArray jsonArray) {
        GeoPoint point = new GeoPoint();
        point.lng = jsonArray.optDouble(0, 0.0);
        point.lat = jsonArray.optDouble(1, 0.0);

        // update bounds
        bounds.include(point);
        return point;
    }

    public ShortcutGroup parseShortcuts(JSONArray bottomNavBar, String arealType) {
        List<ShortcutItem> shortcutItems = new ArrayList<>();
        try {
            // name, icon and command are required: getString or getJSONObject throws on a missing
            // one, which ends the loop, and the group keeps only the items read before it.
            for (int i = 0; i < bottomNavBar.length(); i++) {
                JSONObject obj = bottomNavBar.getJSONObject(i);
                String text = obj.getString("name");
                String icon = "shortCuts/" + obj.getString("icon") + ".png";
                JSONObject command = obj.getJSONObject("command");
                if (command != null) {
                    String funcName = command.optString("funcName");
                    String keyword = command.optString("keyword");
                    String dataType = command.optString("dataType", "");
                    String itemArealType = command.optString("arealType", "outdoor");
                    String saveStack = command.optString("saveStack");
                    String poiIds = command.optString("poiIds");
                    // An absent dataType is derived from the item's arealType: "indoor" gives "1"
                    // and anything else gives "11"; a missing arealType counts as "outdoor", so it
                    // also gives "11".
                    dataType = dataType.length() == 0 ? itemArealType.equals("indoor") ? "1" : "11" : dataType;
                    ShortcutItem item = new ShortcutItem(text, icon, funcName, keyword, itemArealType, saveStack, poiIds, dataType);
                    shortcutItems.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ShortcutGroup shortcutGroup = new ShortcutGroup(arealType, shortcutItems);
        return shortcutGroup;
    }

    // 通过楼层index获取楼层name
    public String getFloorName(int floorIndex) {
        // Floors are keyed by the string form of the index, so index 2 looks up "2"; an unknown
        // index is logged and yields an empty name.
        FloorInfo floorInfo = floorsByIndex.get(String.valueOf(floorIndex));
        if (floorInfo == null) {
            Log.e("InOutDoorConfig", "floorIndex:" + floorIndex + ";size:" + floorsByIndex.size());
            return "";
        }
        return floorsByIndex.get(String.valueOf(floorIndex)).name;
    }

    public void load(String text) throws JSONException {
        // Resetting first makes keys missing from the new text fall back to the defaults reset
        // restores rather than keep the previous map's values; empty text leaves the configuration
        // at those defaults.
        reset();
        String json = ResourceManager.getInstance().readText(text);
        if (json.length() > 0) {
            parseConfig(json);
        }
    }

    public boolean parseFloors(JSONObject locatingMap) {
        if (locatingMap == null) {
            return false;
        }

        // locatingMap maps each floor index to a floor name. Entries are added to the existing
        // maps without clearing them, so reset must run first; a repeated floor name keeps only
        // its last index in floorsByName.
        Iterator<String> keys = locatingMap.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String floorName = locatingMap.optString(key);

            FloorInfo floor = new FloorInfo();
            floor.index = key;
            floor.name = floorName;
            floorsByName.put(floorName, floor);
            floorsByIndex.put(key, floor);
        }

        return true;
    }

    public void reset() {
        // Fields not set here, such as routeService, searchUrl, link, hasIndoorLocation,
        // uploadLocationLogFreq and the shortcut groups, keep their current values until
        // parseConfig overwrites them.
        name = "";
        buildingId = "";
        cityName = "";
        cityCode = "";
        mapLevel = "";
        priority = "";

        provider = "dx";
        version = "1";

        center = new GeoPoint();
        startPosition = new GeoPoint();
        startFloor = "";

        floorsByName = new HashMap<String, FloorInfo>();
        floorsByIndex = new HashMap<String, FloorInfo>();

        outdoorEnabled = true;
        outputBleInfo = false;
        hasIndoorMap = true;
        mapStrategy = defaultMapStrategy; // default

        bounds = new BoundingBox();

        defaultTripMode = defaultTripModeFallback;
        tripModes = new int[]{4, 5, 0, 1, 2};
        searchPageCount = searchPageCountDefault;
        range = defaultRange;

        muxSupport = false;

        searchCenterType = "city_station";
    }

    /**
     * Declared below reset, but its initializer reads defaultRange, which is declared above, so it
     * starts at 2000.
     */
    public double range = defaultRange;

    public boolean parseConfig(String json) throws JSONException {
        // Throws JSONException if json is not an object; every other key is optional and falls
        // back to the literal defaults given here.
        JSONObject config = new JSONObject(json);
        name = config.optString("name", "北京南站");
        buildingId = config.optString("bdid", "B000A11DAN");
        cityName = config.optString("cityName", "beijing");
        cityCode = config.optString("citycode", "010");
        mapLevel = config.optString("mapLevel", "18");
        priority = config.optString("priority", "0");

        provider = config.optString("provider", "dx");
        version = config.optString("version", "1");

        JSONArray centerArray = config.optJSONArray("center");
        center = centerArray != null ? parsePoint(centerArray) : new GeoPoint();

        // Flags are read as text and are true only for "1", so both 1 and "1" enable them; an
        // absent outdoorEnable gives false here, unlike the true set by reset.
        outdoorEnabled = config.optString("outdoorEnable", "0").equals("1");

        outputBleInfo = config.optString("outputBleInfo", "0").equals("1");

        hasIndoorMap = config.optString("hasIndoorMap", "1").equals("1");

        hasIndoorLocation = config.optString("hasIndoorLocation", "0").equals("1");

        JSONArray startPositionArray = config.optJSONArray("startPosition");
        startPosition = startPositionArray != null ? parsePoint(startPositionArray) : new GeoPoint();
        startFloor = config.optString("startFloor");

        mapStrategy = config.optInt("mapStrategy", defaultMapStrategy);
        defaultTripMode = config.optInt("defaultTripMode", defaultTripModeFallback);

        // Missing service addresses fall back to MapConfigManager's current values.
        routeService = config.optString("routeService", MapConfigManager.getInstance().routeService);
        searchUrl = config.optString("searchUrl", MapConfigManager.getInstance().searchUrl);

        link = config.optString("link", "");
        transferSearchUrl = config.optString("transferSearchUrl", transferSearchUrl);

        searchPageCount = config.optInt("searchPageCount", searchPageCountDefault);

        uploadLocationLogFreq = config.optInt("uploadLocationLogFreq", uploadLocationLogFreq);
        range = config.optDouble("range", defaultRange);
        // Clears the box after center and startPosition have already widened it, so bounds ends up
        // covering only the geofence coordinates parsed below.
        bounds.reset();

        searchCenterType = config.optString("searchCenterType", "city_station");

        parseTripModes(config.optJSONArray("tripModes"));

        parseFloors(config.optJSONObject("locatingMap"));

        parseGeofence(config.optJSONObject("geofence"));

        parseShortcutGroups(config.optJSONObject("mapData"));

        // 在非WF高德化配置(mapData)中开启展示高德的室内地图
        muxSupport = config.optString("showAmapIndoor", "0").equals("1");

        return true;
    }

    public boolean parseTripModes(JSONArray tripModes) {
        if (tripModes == null) {
            return false;
        }
        // Replaces the whole array; a non-integer entry becomes 0.
        this.tripModes = new int[tripModes.length()];
        for (int i = 0; i < tripModes.length(); i++) {
            this.tripModes[i] = tripModes.optInt(i);
        }

        return true;
    }

    public boolean parseShortcutGroups(JSONObject mapData) {
        if (mapData == null) {
            return false;
        }

        Iterator<String> keys = mapData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray bottomNavBar = mapData.optJSONArray(key);

            if (bottomNavBar == null) {
                continue;
            }

            // Keys are matched ignoring case; other keys and non-array values are skipped, and a
            // group whose key is absent keeps its previous value.
            if ("bottom_Nav_bar_Data".equalsIgnoreCase(key)) {
                indoorShortcuts = parseShortcuts(bottomNavBar, "indoor");
            } else if ("outdoor_poi_shortcut".equalsIgnoreCase(key)) {
                outdoorShortcuts = parseShortcuts(bottomNavBar, "outdoor");
            }
        }

        return true;
    }

    public boolean parseGeofence(JSONObject _geofence) {
        if (_geofence == null) {
            return false;
        }

        // floor name keys
        Iterator<String> keys = _geofence.keys();
        // Expected shape: floor name to an array of features, each with geometry.coordinates as an
        // array of rings, each ring an array of [lng, lat]. Floor names missing from floorsByName
        // and null entries at any level are skipped.
        while (keys.hasNext()) {
            String floorName = keys.next();
            JSONArray geofence = _geofence.optJSONArray(floorName);
            if (geofence == null) {
                continue;
            }
            FloorInfo floor = floorsByName.get(floorName);
            if (floor == null) {
                continue;
            }

            for (int g = 0; g < geofence.length(); g++) {
                JSONObject geo = geofence.optJSONObject(g);
                if (geo == null) {
                    continue;
                }

                JSONObject geometry = geo.optJSONObject("geometry");
                if (geometry == null) {
                    continue;
                }

                JSONArray coordinates = geometry.optJSONArray("coordinates");
                if (coordinates == null) {
                    continue;
                }

                Polygon polygon = new Polygon();

                for (int p = 0; p < coordinates.length(); p++) {
                    JSONArray poly = coordinates.optJSONArray(p); // array of coordinates
                    if (poly == null) {
                        continue;
                    }
                    // Every point read here also widens bounds through parsePoint.
                    Ring ring = new Ring();
                    for (int r = 0; r < poly.length(); r++) {
                        JSONArray coord = poly.optJSONArray(r); // coordinate
                        if (coord == null) {
                            continue;
                        }

                        GeoPoint point = parsePoint(coord);
                        ring.points.add(point);
                    }
                    // add poly
                    polygon.rings.add(ring);
                }
                // add polygon
                floor.polygons.add(polygon);
            }
        }

        return true;
    }
}
