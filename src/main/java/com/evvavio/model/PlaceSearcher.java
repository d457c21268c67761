/*
 * Turns a map position into a list of nearby places, using two chained asynchronous AMap searches.
 * reverseGeocode stores the point as the shared center and asks for its formatted address. The
 * geocode callback wraps that address as a current-position item and starts searchPois around the
 * same center. The POI callback converts the results and passes the list to the registered
 * SearchCallback, current position first, or reports an error. init must run before
 * reverseGeocode, because it creates the geocoder and supplies the Context that the POI search
 * needs.
 */
package com.evvavio.model;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.velsanix.foundation.utils.GeoPoint;
import com.velsanix.foundation.utils.GeoPoint3;

import java.util.ArrayList;
import java.util.List;

public class PlaceSearcher implements GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {

    private static PlaceSearcher instance;
    private GeocodeSearch geocoder;
    /**
     * Built from the last successful reverse geocode and placed at the head of each POI list sent
     * to the listener.
     */
    private PoiListItem currentLocation;
    /**
     * Search center for both steps; it stays null until reverseGeocode runs, and searchPois issues
     * no request while it is null.
     */
    private LatLonPoint center;
    private String keyword = "";
    private Context context = null;
    private PoiSearch.Query poiQuery;
    private PoiSearch poiSearch;
    private String poiType = "生活服务";

    SearchCallback listener = null;

    public static PlaceSearcher getInstance() {
        if (instance == null) instance = new PlaceSearcher();
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        this.geocoder = new GeocodeSearch(context);
        geocoder.setOnGeocodeSearchListener(this);
    }

    public void reverseGeocode(GeoPoint3 p) {
        center = new LatLonPoint(p.getLatitude(), p.getLongitude());
        // Asks for an address within 200 meters of the point; the answer arrives later in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(center, 200f, "autonavi");
        geocoder.getFromLocationAsyn(query);
    }

    public void setListener(SearchCallback listener) {
        this.listener = listener;
    }

    public void searchPois() {
        poiQuery = new PoiSearch.Query(keyword, poiType, "");
        //keyAddress 查询关键字，cat 查询类型的POI编码，city 城市名字或区号
        poiQuery.setCityLimit(true);
        poiQuery.setPageSize(20);
        //每页显示20个POI
        if (center != null) {
            poiSearch = new PoiSearch(context, poiQuery);
            poiSearch.setOnPoiSearchListener(this);
            // Limits results to a 1000 meter circle around center; the third argument asks for the
            // results to be sorted by distance.
            poiSearch.setBound(new PoiSearch.SearchBound(center, 1000, true));
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult rst, int n) {

    }

    @Override
    public void onPoiItemSearched(PoiItem pItem, int n) {

    }

    @Override
    public void onPoiSearched(PoiResult r, int n) {
        if (n == 1000) {
            if (r != null && r.getQuery() != null) {
                // Drops answers to an older query: each searchPois call replaces poiQuery, so only
                // the latest search reaches the listener.
                if (!r.getQuery().equals(poiQuery)) {
                    return;
                }
                List<PoiItem> pois = r.getPois();
                if (pois != null && pois.size() > 0) {
                    List<PoiListItem> locations = new ArrayList<PoiListItem>();
                    locations.add(currentLocation);
                    for (int n2 = 0; n2 < pois.size(); n2++) {
                        PoiItem item = pois.get(n2);
                        String intro = item.getAdName() + item.getSnippet();
                        // GeoPoint takes longitude first, so the coordinates are passed in the
                        // opposite order from LatLonPoint; the intro joins district name and
                        // snippet with no separator.
                        PoiListItem poi = new PoiListItem(item.getTitle(), new GeoPoint(item.getLatLonPoint().getLongitude(), item.getLatLonPoint().getLatitude()), intro);
                        locations.add(poi);
                    }
                    if (listener != null) listener.onPoisFound(locations);
                } else {
                    if (listener != null) listener.onError(0, "无搜索结果");
                }
            } else {
                if (listener != null) listener.onError(0, "无搜索结果");
            }
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult rst, int n) {
        if (n == 1000) {
            if (rst != null) {
                RegeocodeAddress ad = rst.getRegeocodeAddress();
                if (ad != null && ad.getFormatAddress() != null) {
                    String strAddress = ad.getFormatAddress();
                    String addressName = strAddress;
                    // Chains straight into the POI search, so a successful reverse geocode leads
                    // to place results without another call from outside.
                    currentLocation = new PoiListItem("[位置]", new GeoPoint(center.getLongitude(), center.getLatitude()), addressName);
                    searchPois();
                }
            }
        } else if (n == 1804) {  //网络连接失败
            if (listener != null) listener.onError(0, "请检查网络连接是否畅通");
        } else {
            if (listener != null) listener.onError(0, "获取地址失败");
        }
    }
}
