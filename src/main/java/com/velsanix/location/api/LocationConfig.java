/*
 * Holds one building's location settings parsed from a JSON config and builds BLE scan filters and
 * settings from them. loadConfig resets the parsed fields, picks assets, cache or a file as the
 * source, and parseConfig fills the fields and then runs the geofence, map-data and floor-map
 * parsers in a set order. Each coordinate read goes through parsePoint, which also widens
 * locatingBounds. One ConfigSnapshot can hold a saved copy of the fields, taken by saveToSnapshot
 * and put back by restoreFromSnapshot. A lazily created static instance is shared.
 */
package com.velsanix.location.api;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.DownloadUtils;
import com.velsanix.foundation.utils.LocationDataManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationConfig
{
  /**
   * Public and static, so getInstance returns whatever was last assigned here, including an
   * instance set by other code.
   */
  public static LocationConfig instance = null;
  public String defaultName = "";
  public boolean reservedFlag = false;
  /**
   * The same default order that reset and ConfigSnapshot use; parseModeOrder replaces the whole
   * array.
   */
  public int[] modeOrder = { 4, 5, 0, 1, 2 };
  /**
   * Six icon paths and the six names below, paired by index.
   */
  public String[] tripModeIcons = { "tripModes/drive_3x.png", "tripModes/bus_3x.png", "tripModes/walk_3x.png", "tripModes/indoor_3x.png", "tripModes/taxi_3x.png", "tripModes/subway_3x.png" };
  public String[] tripModeNames = { "驾车", "公交", "步行", "室内", "打车", "地铁" };
  public HashMap<String, Geofence> geofenceGroups = new HashMap<>();
  public HashMap<String, Geofence> geofenceById = new HashMap<>();
  public HashMap<Integer, Integer> floorIndexMap = new HashMap<>();
  public String productId = "";
  /**
   * True only until the first reset or parse; both set it to false unless the config gives "1".
   */
  public boolean outdoorEnabled = true;
  public boolean outputBleInfo = false;
  /**
   * Read by buildScanSettings; parseConfig overwrites it, but reset leaves it as it is.
   */
  public String bleScanMode = "low_latency";
  public boolean cryptData = true;
  public BoundingBox locatingBounds = new BoundingBox();
  public FloorGroup primaryMap = null;
  public FloorGroup secondaryMap = null;
  /**
   * These defaults seed modeA, modeB, mapStrategy and range below and are put back by reset; they
   * must stay declared above those fields and the snapshot, since field initializers run in
   * textual order.
   */
  public int defaultModeA = 4;
  public int defaultModeB = 30;
  public int defaultMapStrategy = 0;
  public double defaultRange = 2000.0D;
  public boolean hasIndoorLocation = false;
  public int modeA = defaultModeA;
  public int modeB = defaultModeB;
  public int mapStrategy = defaultMapStrategy;
  public GeoPoint center = new GeoPoint();
  public double range = defaultRange;
  public boolean showAmapIndoor = false;
  public String indoorLocationMethod = "ble_tri";
  public boolean reservedFlag2 = false;
  /**
   * Set only by parseConfig; reset does not restore it.
   */
  public boolean showNotification = true;
  /**
   * Built during construction; the ConfigSnapshot constructor reads the default fields, which are
   * set by this point.
   */
  private ConfigSnapshot snapshot = new ConfigSnapshot(this);
  public Context context = null;
  public String buildingName = "";
  public String buildingId = "";
  public String cityName = "";
  public String cityCode = "";
  public String provider = "dx";
  public String version = "1";
  public GeoPoint startPosition = new GeoPoint();
  public String startFloor = "";
  public String auxText1 = "";
  public String auxText2 = "";
  public String configServerUrl = "https://maps.example/configServer/appConfig?token=";
  
  public static LocationConfig getInstance()
  {
    // Created on the first call; later calls return the same object.
    if (instance == null) {
      instance = new LocationConfig();
    }
    return instance;
  }
  
  public GeoPoint parsePoint(JSONArray paramJSONArray)
  {
    GeoPoint localGeoPoint = new GeoPoint();
    // A missing array gives (0, 0) and leaves locatingBounds untouched.
    if (paramJSONArray == null) {
      return localGeoPoint;
    }
    // Missing or non-numeric entries become 0.0, e.g. [120.5] gives (120.5, 0.0).
    localGeoPoint.longitude = paramJSONArray.optDouble(0, 0.0D);
    localGeoPoint.latitude = paramJSONArray.optDouble(1, 0.0D);
    // Every parsed point widens locatingBounds, including center and startPosition, so the box
    // covers all configured coordinates.
    locatingBounds.extend(localGeoPoint);
    return localGeoPoint;
  }
  
  public String getGeofenceName(int code)
  {
    // Ids are stored as strings, so code 3 is looked up as "3"; an unknown code gives defaultName.
    if ((Geofence)geofenceById.get(String.valueOf(code)) == null) {
      return defaultName;
    }
    return geofenceById.get(String.valueOf(code)).name;
  }
  
  public String readStream(InputStream paramInputStream)
    throws IOException
  {
    // Reads one byte at a time; the buffer keeps each read from going to the underlying stream.
    // The caller closes the stream.
    paramInputStream = new BufferedInputStream(paramInputStream);
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    for (;;)
    {
      int i = paramInputStream.read();
      if (i == -1) {
        break;
      }
      localByteArrayOutputStream.write((byte)i);
    }
    // Decodes with the platform default charset, while readFileText uses UTF-8.
    return localByteArrayOutputStream.toString();
  }
  
  public void setContext(Context paramContext)
  {
    context = paramContext;
  }
  
  public boolean loadConfig(String filePath)
  {
    try
    {
      // Reset runs first, so an empty path, a failed load or a parse error leaves defaults rather
      // than a previous building's values.
      reset();
      if ((filePath == null) || (filePath.length() == 0)) {
        return false;
      }
      // "assets://" paths are read from the app's assets, anything else from storage
      if (filePath.startsWith("assets://")) {
        loadFromAssets(filePath.substring(9));
      } else {
        loadFromPath(filePath);
      }
      // True means only that no exception was thrown; the loaders' false result for empty text is
      // not passed on.
      return true;
    }
    catch (Exception localException)
    {
      // Any failure ends here, including JSONException and NumberFormatException from
      // parseFloorIndexMap.
      localException.printStackTrace();
      return false;
    }
  }
  
  public boolean parseGeofenceNames(JSONObject paramJSONObject)
  {
    if (paramJSONObject == null) {
      return false;
    }
    // Keys are geofence ids and values are names: {"7":"A"} stores one Geofence under name "A" and
    // under id "7".
    Iterator<String> localIterator = paramJSONObject.keys();
    while (localIterator.hasNext())
    {
      String str1 = localIterator.next();
      String str2 = paramJSONObject.optString(str1);
      Geofence localGeofence = new Geofence();
      localGeofence.id = str1;
      localGeofence.name = str2;
      // A repeated name replaces the earlier entry in geofenceGroups while geofenceById keeps both
      // ids; parseGeofence later looks geofences up by these names.
      geofenceGroups.put(str2, localGeofence);
      geofenceById.put(str1, localGeofence);
    }
    return true;
  }
  
  public Context getContext()
  {
    return context;
  }
  
  public void loadFromPath(String paramString)
    throws IOException, JSONException
  {
    // A nonzero AppConfig version reads the text through LocationDataManager; zero reads the file
    // through DownloadUtils. Both loaders reset before parsing.
    if (Integer.valueOf(AppConfig.getInstance().getVersion()).intValue() != 0) {
      loadFromCache(paramString);
    } else {
      loadFromFile(paramString);
    }
  }
  
  public boolean parseModeOrder(JSONArray paramJSONArray)
  {
    if (paramJSONArray == null) {
      return false;
    }
    // One entry per JSON element; optInt gives 0 for entries that are not numbers, so [4,"x"]
    // becomes {4, 0}.
    modeOrder = new int[paramJSONArray.length()];
    int i = 0;
    while (i < paramJSONArray.length())
    {
      modeOrder[i] = paramJSONArray.optInt(i);
      i += 1;
    }
    return true;
  }
  
  public boolean parseFloorIndexMap(JSONObject paramJSONObject)
  {
    if (paramJSONObject == null) {
      return false;
    }
    Iterator<String> localIterator = paramJSONObject.keys();
    while (localIterator.hasNext())
    {
      String str1 = localIterator.next();
      // Key and value must both parse as integers: {"3":"2"} maps floor 3 to index 2, a missing
      // value becomes 0, and non-numeric text throws NumberFormatException.
      String str2 = paramJSONObject.optString(str1, "0");
      floorIndexMap.put(Integer.parseInt(str1), Integer.parseInt(str2));
    }
    return true;
  }
  
  /**
   * Restores every field parseConfig sets except showNotification and bleScanMode. Maps, points,
   * bounds and modeOrder are replaced with new objects, so a snapshot holding the old ones keeps
   * them intact.
   */
  public void reset()
  {
    buildingName = "";
    buildingId = "";
    cityName = "";
    cityCode = "";
    provider = "dx";
    version = "1";
    center = new GeoPoint();
    startPosition = new GeoPoint();
    startFloor = "";
    geofenceGroups = new HashMap<>();
    geofenceById = new HashMap<>();
    floorIndexMap = new HashMap<>();
    productId = "";
    outdoorEnabled = false;
    outputBleInfo = false;
    mapStrategy = defaultMapStrategy;
    locatingBounds = new BoundingBox();
    modeA = defaultModeA;
    modeOrder = new int[] { 4, 5, 0, 1, 2 };
    auxText1 = "";
    auxText2 = "";
    modeB = defaultModeB;
    range = defaultRange;
    showAmapIndoor = false;
    indoorLocationMethod = "ble_tri";
    cryptData = true;
    hasIndoorLocation = false;
  }
  
  public boolean loadFromFile(String paramString)
    throws IOException, JSONException
  {
    reset();
    // Zero-length text counts as a failed load and returns false without parsing.
    paramString = DownloadUtils.readFileText(paramString);
    if (paramString.length() > 0) {
      return parseConfig(paramString);
    }
    return false;
  }
  
  public boolean parseMapData(JSONObject paramJSONObject)
  {
    if (paramJSONObject == null) {
      return false;
    }
    Iterator<String> localIterator = paramJSONObject.keys();
    while (localIterator.hasNext())
    {
      String str = localIterator.next();
      if (paramJSONObject.optJSONArray(str) != null)
      {
        "bottom_Nav_bar_Data".equalsIgnoreCase(str);
        "outdoor_poi_shortcut".equalsIgnoreCase(str);
      }
    }
    return true;
  }
  
  public void saveToSnapshot()
  {
    // Only one copy is kept: while synced is set, further saves are ignored, so the first saved
    // state survives until restoreFromSnapshot runs.
    if (snapshot.synced) {
      return;
    }
    snapshot.synced = true;
    // References are assigned, not copied; because reset replaces these objects, a later load
    // leaves the saved ones alone, but changing them in place would change the snapshot too.
    snapshot.buildingName = buildingName;
    snapshot.buildingId = buildingId;
    snapshot.cityName = cityName;
    snapshot.cityCode = cityCode;
    snapshot.provider = provider;
    snapshot.version = version;
    snapshot.center = center;
    snapshot.startPosition = startPosition;
    snapshot.startFloor = startFloor;
    snapshot.geofenceGroups = geofenceGroups;
    snapshot.geofenceById = geofenceById;
    snapshot.floorIndexMap = floorIndexMap;
    snapshot.productId = productId;
    snapshot.outdoorEnabled = outdoorEnabled;
    snapshot.outputBleInfo = outputBleInfo;
    snapshot.mapStrategy = mapStrategy;
    snapshot.locatingBounds = locatingBounds;
    snapshot.modeA = modeA;
    snapshot.modeOrder = modeOrder;
    snapshot.auxText1 = auxText1;
    snapshot.auxText2 = auxText2;
    snapshot.modeB = modeB;
    snapshot.range = range;
    snapshot.showAmapIndoor = showAmapIndoor;
    // indoorLocationMethod goes into the snapshot's bleScanMode slot; this class's own bleScanMode
    // and showNotification are not saved.
    snapshot.bleScanMode = indoorLocationMethod;
    snapshot.cryptData = cryptData;
    snapshot.hasIndoorLocation = hasIndoorLocation;
  }
  
  public boolean loadFromCache(String paramString)
    throws JSONException
  {
    reset();
    paramString = LocationDataManager.getInstance().readText(paramString);
    if (paramString.length() > 0) {
      return parseConfig(paramString);
    }
    return false;
  }
  
  public boolean parseGeofence(JSONObject paramJSONObject)
  {
    if (paramJSONObject == null) {
      return false;
    }
    Iterator<String> localIterator = paramJSONObject.keys();
    while (localIterator.hasNext())
    {
      // Keys are geofence names from locatingMap, so parseGeofenceNames must run first;
      // parseConfig calls it just before this.
      String str = localIterator.next();
      // Expected shape: name to a list of features, each with geometry.coordinates holding rings
      // of [lon, lat] pairs, as in a GeoJSON Polygon; each ring becomes a PolygonRing and each
      // feature one GeoPolygon on the named geofence.
      JSONArray localJSONArray1 = paramJSONObject.optJSONArray(str);
      if (localJSONArray1 == null) {
        continue;
      }
      Geofence localGeofence = geofenceGroups.get(str);
      for (int k = 0; k < localJSONArray1.length(); k++)
      {
        JSONObject localJSONObject1 = localJSONArray1.optJSONObject(k);
        if (localJSONObject1 != null)
        {
          JSONObject localJSONObject2 = localJSONObject1.optJSONObject("geometry");
          if (localJSONObject2 != null)
          {
            JSONArray localJSONArray2 = localJSONObject2.optJSONArray("coordinates");
            if (localJSONArray2 != null)
            {
              GeoPolygon localGeoPolygon = new GeoPolygon();
              for (int i = 0; i < localJSONArray2.length(); i++)
              {
                JSONArray localJSONArray3 = localJSONArray2.optJSONArray(i);
                // Null entries at any level are skipped, so they do not fail the parse.
                if (localJSONArray3 != null)
                {
                  PolygonRing localPolygonRing = new PolygonRing();
                  for (int j = 0; j < localJSONArray3.length(); j++)
                  {
                    JSONArray localJSONArray4 = localJSONArray3.optJSONArray(j);
                    if (localJSONArray4 != null)
                    {
                      // parsePoint also widens locatingBounds with each vertex.
                      GeoPoint localGeoPoint = parsePoint(localJSONArray4);
                      localPolygonRing.vertices.add(localGeoPoint);
                    }
                  }
                  localGeoPolygon.rings.add(localPolygonRing);
                }
              }
              localGeofence.polygons.add(localGeoPolygon);
            }
          }
        }
      }
    }
    return true;
  }
  
  public void restoreFromSnapshot()
  {
    // Clearing synced lets the next saveToSnapshot store again; a second restore without a save in
    // between puts back the same values.
    snapshot.synced = false;
    buildingName = snapshot.buildingName;
    buildingId = snapshot.buildingId;
    cityName = snapshot.cityName;
    cityCode = snapshot.cityCode;
    provider = snapshot.provider;
    version = snapshot.version;
    center = snapshot.center;
    startPosition = snapshot.startPosition;
    startFloor = snapshot.startFloor;
    geofenceGroups = snapshot.geofenceGroups;
    geofenceById = snapshot.geofenceById;
    floorIndexMap = snapshot.floorIndexMap;
    productId = snapshot.productId;
    outdoorEnabled = snapshot.outdoorEnabled;
    outputBleInfo = snapshot.outputBleInfo;
    mapStrategy = snapshot.mapStrategy;
    locatingBounds = snapshot.locatingBounds;
    modeA = snapshot.modeA;
    modeOrder = snapshot.modeOrder;
    auxText1 = snapshot.auxText1;
    auxText2 = snapshot.auxText2;
    modeB = snapshot.modeB;
    range = snapshot.range;
    showAmapIndoor = snapshot.showAmapIndoor;
    indoorLocationMethod = snapshot.bleScanMode;
    cryptData = snapshot.cryptData;
    hasIndoorLocation = snapshot.hasIndoorLocation;
  }
  
  public boolean loadFromAssets(String paramString)
    throws IOException, JSONException
  {
    // Needs the context from setContext; AssetManager.open throws IOException for a missing asset,
    // and loadConfig catches it.
    InputStream localInputStream = context.getAssets().open(paramString);
    if (localInputStream == null) {
      return false;
    }
    String str;
    try
    {
      str = readStream(localInputStream);
    }
    finally
    {
      // Closed in finally, so a read error does not leave the asset stream open.
      localInputStream.close();
    }
    if (str.length() > 0) {
      return parseConfig(str);
    }
    return false;
  }
  
  /**
   * Returns four filters, two matching on the advertised device name and two on a service UUID;
   * Android reports a scan result that matches any one of them.
   */
  public List<ScanFilter> buildScanFilters()
  {
    ArrayList<ScanFilter> localArrayList = new ArrayList<>();
    ScanFilter.Builder localObject = new ScanFilter.Builder();
    localObject.setDeviceName("NORTHWIND");
    localArrayList.add(localObject.build());
    localObject = new ScanFilter.Builder();
    localObject.setDeviceName("NORTHWIND LABS");
    localArrayList.add(localObject.build());
    localObject = new ScanFilter.Builder();
    localObject.setServiceUuid(ParcelUuid.fromString("FDA50693-A4E2-4FB1-AFCF-C6EB07647825"));
    localArrayList.add(localObject.build());
    localObject = new ScanFilter.Builder();
    localObject.setServiceUuid(ParcelUuid.fromString("AB8190D5-D11E-4941-ACC4-42F30510B408"));
    localArrayList.add(localObject.build());
    return localArrayList;
  }
  
  /**
   * Same steps as loadFromFile, but reads through this class's readFileText.
   */
  public boolean loadFromFileSystem(String paramString)
    throws IOException, JSONException
  {
    reset();
    paramString = readFileText(paramString);
    if (paramString.length() > 0) {
      return parseConfig(paramString);
    }
    return false;
  }
  
  public ScanSettings buildScanSettings()
  {
    ScanSettings.Builder localBuilder = new ScanSettings.Builder();
    // Every value other than "low_power" picks mode 2, SCAN_MODE_LOW_LATENCY, so "balanced" also
    // gives 2; only "low_power" gives 0, SCAN_MODE_LOW_POWER.
    if ((bleScanMode.equals("low_latency")) || (!bleScanMode.equals("low_power"))) {
      localBuilder.setScanMode(2);
    } else {
      localBuilder.setScanMode(0);
    }
    // Match mode 1 is MATCH_MODE_AGGRESSIVE and callback type 1 is CALLBACK_TYPE_ALL_MATCHES, so
    // every matching advertisement is reported.
    localBuilder.setMatchMode(1);
    localBuilder.setCallbackType(1);
    return localBuilder.build();
  }
  
  public String readFileText(String paramString)
    throws IOException
  {
    File localFile = new File(paramString);
    // A missing file reads as empty text, which the loaders treat as a failed load.
    if (!localFile.exists()) {
      return "";
    }
    FileInputStream localFileInputStream = new FileInputStream(localFile);
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    byte[] arrayOfByte = new byte[512];
    for (;;)
    {
      // read returns -1 at end of file, which the <= 0 test catches.
      int i = localFileInputStream.read(arrayOfByte);
      if (i <= 0) {
        break;
      }
      localByteArrayOutputStream.write(arrayOfByte, 0, i);
    }
    // Bytes are gathered first and decoded once as UTF-8, so a multi-byte character split across
    // two 512-byte chunks still decodes correctly.
    String str = new String(localByteArrayOutputStream.toByteArray(), "UTF-8");
    localByteArrayOutputStream.close();
    localFileInputStream.close();
    return str;
  }
  
  public boolean parseConfig(String config)
    throws JSONException
  {
    // Throws JSONException when the text is not a JSON object; missing optional keys fall back to
    // defaults.
    JSONObject localJSONObject = new JSONObject(config);
    buildingName = localJSONObject.optString("name");
    buildingId = localJSONObject.optString("bdid");
    cityName = localJSONObject.optString("cityName");
    cityCode = localJSONObject.optString("citycode");
    provider = localJSONObject.optString("provider", "dx");
    version = localJSONObject.optString("version", "1");
    // center and startPosition go through parsePoint, so each one widens locatingBounds when
    // present.
    center = parsePoint(localJSONObject.optJSONArray("center"));
    // Flags are the strings "1" or "0": "outdoorEnable":"1" gives true, a missing key gives false,
    // and "true" also gives false because only "1" matches.
    outdoorEnabled = localJSONObject.optString("outdoorEnable", "0").equals("1");
    outputBleInfo = localJSONObject.optString("outputBleInfo", "1").equals("1");
    cryptData = localJSONObject.optString("isCryptData", "1").equals("1");
    bleScanMode = localJSONObject.optString("bleScanMode", "low_latency");
    startPosition = parsePoint(localJSONObject.optJSONArray("startPosition"));
    startFloor = localJSONObject.optString("startFloor");
    mapStrategy = localJSONObject.optInt("mapStrategy", defaultMapStrategy);
    indoorLocationMethod = localJSONObject.optString("indoorLocationMethod", "ble_tri");
    // the notification defaults to on from API 26, off below
    String str;
    if (Build.VERSION.SDK_INT >= 26) {
      str = localJSONObject.optString("showNotification", "1");
    } else {
      str = localJSONObject.optString("showNotification", "0");
    }
    showNotification = str.equals("1");
    range = localJSONObject.optDouble("range", defaultRange);
    // Names must be parsed before the geofence shapes, which are looked up by those names.
    parseGeofenceNames(localJSONObject.optJSONObject("locatingMap"));
    parseGeofence(localJSONObject.optJSONObject("geofence"));
    parseMapData(localJSONObject.optJSONObject("mapData"));
    // Non-integer text here throws NumberFormatException, which leaves parseConfig before the
    // fields below are set.
    parseFloorIndexMap(localJSONObject.optJSONObject("floorNum2FloorIndexMap"));
    productId = localJSONObject.optString("ProductId", "");
    showAmapIndoor = localJSONObject.optString("showAmapIndoor", "0").equals("1");
    hasIndoorLocation = localJSONObject.optString("hasIndoorLocation", "0").equals("1");
    return true;
  }
  
  public int getGeofenceCode(String geofence)
  {
    // Linear search over all ids; if several share the name, HashMap order decides which is
    // returned. A non-numeric id throws NumberFormatException, and no match returns -1.
    Iterator<String> localIterator = geofenceById.keySet().iterator();
    while (localIterator.hasNext())
    {
      Object localObject = localIterator.next();
      if (geofence.equals(geofenceById.get(localObject).name)) {
        return Integer.parseInt((String)localObject);
      }
    }
    return -1;
  }
}
