/*
 * Sends POI keyword searches to the configured search service and turns the JSON reply into
 * PoiListItem objects. search() builds a JSON body from the map configuration, stamps the request
 * time, signs the URL and starts a timed download. The result arrives at SearchResultHandler,
 * which compares the stamp with lastRequestTime and calls parseResults before passing the list to
 * the listener. The listener field is shared, so each search replaces whichever listener was set
 * before.
 */
package com.evvavio.model;

import android.os.Handler;

import com.velsanix.foundation.utils.DownloadUtils;
import com.velsanix.foundation.utils.GeoMath;
import com.velsanix.foundation.utils.GeoPoint;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.SignUtils;
import com.velsanix.location.api.DXIntegratedLocationManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiSearcher {

    private static PoiSearcher instance = null;
    /**
     * Built together with the searcher, so replies are handled on the looper of the thread that
     * created the instance.
     */
    Handler handler = new SearchResultHandler(this);
    /**
     * Time stamp of the latest request; replies carrying any other stamp are discarded.
     */
    long lastRequestTime = 0;
    public SearchResultListener listener = null;

    public void setListener(SearchResultListener searchResultListener) {
        this.listener = searchResultListener;
    }

    public static PoiSearcher getInstance() {
        if (instance == null) {
            instance = new PoiSearcher();
        }
        return instance;
    }

    /**
     * Distances are measured from the location manager's last location result, not from the point
     * passed to search().
     */
    public static List<PoiListItem> parseResults(String result) {
        double centerLng = DXIntegratedLocationManager.getInstance().mLocationResult.longitude;
        double centerLat = DXIntegratedLocationManager.getInstance().mLocationResult.latitude;
        List<PoiListItem> itemList = new ArrayList<>();
        try {
            JSONArray ary = new JSONArray(result);

            for (int i = 0; i < ary.length(); i++) {
                // lon, lat and text are required; if one is missing, the getter throws and parsing
                // stops.
                JSONObject poiObj = (JSONObject) ary.get(i);
                double poiLng = poiObj.getDouble("lon");
                double poiLat = poiObj.getDouble("lat");
                String poiName = poiObj.getString("text");
                String poiAddress = poiObj.optString("address", "");
                String poiLabel = poiObj.optString("label", "");
                String poiDetail = poiObj.optString("detailed", "");
                double distance = GeoMath.greatCircleDistance(centerLng, centerLat, poiLng, poiLat);

                PoiListItem item = new PoiListItem(poiName, new GeoPoint(poiLng, poiLat), poiAddress, distance);

                // An absent or empty floorId marks the result as outdoor; otherwise it is indoor,
                // and the building id comes from the current map configuration rather than from
                // the reply.
                String floorId = poiObj.optString("floorId", "");
                if (floorId.length() == 0) {
                    item.type = "outdoor";
                } else {
                    item.type = "indoor";
                    item.floorId = floorId;
                    item.buildingId = MapConfig.getInstance().buildingId;
                    item.poiId = poiObj.optString("poiId", "");
                }

                // The first result gets a fixed label, but a non-empty label in the reply
                // overrides it for any item.
                if (i == 0) {
                    item.label = "推荐";
                }
                if (poiLabel.length() > 0) {
                    item.label = poiLabel;
                }
                if (poiDetail.length() > 0) {
                    item.detail = poiDetail;
                }

                itemList.add(item);
            }
        } catch (Exception e) {
            // Malformed data ends parsing; the items read so far are returned
        }
        return itemList;
    }

    /**
     * radar must parse as an integer, or Integer.parseInt throws; ids must not be null but may be
     * empty.
     */
    public void search(GeoPoint pt, String floorId, String searchWord, String radar, SearchResultListener listener, String ids) {
        this.listener = listener;
        String url = MapConfig.getInstance().searchUrl;
        String cityCode = MapConfig.getInstance().cityCode;
        String buildingId = MapConfig.getInstance().buildingId;

        double centerLng = pt.lng;
        double centerLat = pt.lat;
        String idsString = "";
        // Turns a comma list into a JSON array field with a trailing comma, e.g. "a,b" becomes
        // "ids":["a","b"],; empty ids add nothing.
        String[] idsList = ids.split(",");
        if (ids.length() > 0) {
            idsString = "\"ids\":[";
            for (int i = 0; i < idsList.length; i++) {
                String temp = "\"" + idsList[i] + "\"";
                if (i < idsList.length - 1) {
                    temp += ",";
                }
                idsString += temp;
            }
            idsString += "],";
        }
        String poststr = "";
        if (Integer.parseInt(radar) < 10) {
            // Only the search word is escaped, with JSONObject.quote; the other values are
            // inserted as they are, and the radius is fixed at 50000.
            poststr = "{" +
                    "\"token\":\"" + MapConfigManager.getInstance().getAppKey() + "\"," +
                    "\"city\":\"" + cityCode + "\"," +
                    "\"bdid\":\"" + buildingId + "\"," +
                    "\"flid\":\"" + floorId + "\"," +
                    "\"location\":\"" + centerLng + "," + centerLat + "\"," +
                    "\"radius\":\"50000\"," +
                    "\"text\":" + JSONObject.quote(searchWord) + "," +
                    "\"ct\":\"" + MapConfig.getInstance().searchPageCount + "\"," +
                    idsString +
                    "\"dataType\":\"" + radar + "\"" +
                    "}";
        } else {
            poststr = "{" +
                    "\"token\":\"" + MapConfigManager.getInstance().getAppKey() + "\"," +
                    "\"city\":\"" + cityCode + "\"," +
                    "\"bdid\":\"" + buildingId + "\"," +
                    "\"flid\":\"" + floorId + "\"," +
                    "\"location\":\"" + centerLng + "," + centerLat + "\"," +
                    "\"radius\":\"50000\"," +
                    "\"text\":" + JSONObject.quote(searchWord) + "," +
                    "\"ct\":\"" + MapConfig.getInstance().searchPageCount + "\"," +
                    idsString +
                    "\"dataType\":\"" + radar + "\"" +
                    "}";
        }

        // Set before the download starts, so the handler can match the reply to this request.
        lastRequestTime = System.currentTimeMillis();
        String signUrl = SignUtils.signRequest(url, "post", poststr);
        DownloadUtils.startTimedDownload(handler, signUrl, poststr, "UTF-8", lastRequestTime);
    }
}
