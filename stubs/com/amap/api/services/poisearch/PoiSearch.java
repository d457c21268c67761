/*
 * Stand-in for the AMap search SDK's PoiSearch. The served AMap jars need Android-only native
 * libraries that do not load on the JVM, and AMap's search service cannot be reached from here, so
 * the search classes com.evvavio uses are plain stand-ins. A search asks the map stand-in server
 * (stubs/server/map) for its places instead: a POST to the URL of the system property
 * "PoiSearch.searchUrl" (default the server on this machine, http://127.0.0.1:8091/amap/place) of
 * {"dataType":10,"text","location":"lon,lat","radius","ct"}, the keyword within the bound, at most
 * a page. The server's places carry no AMap category, so the category is not asked. It answers for
 * its query on the main thread: the places found, nearest first (code 1000, success), or none with
 * code 1804 (network failure) when the server cannot be had.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class PoiSearch {
    private static final int SUCCESS = 1000;
    private static final int NETWORK_FAILURE = 1804;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    /**
     * What to look for: keyword, category and city. Replies carry the query object they answer.
     */
    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private boolean cityLimit;
        private int pageSize = 20;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    /**
     * A circle around a point (radius in metres) the search is limited to.
     */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        new Thread(() -> {
            ArrayList<PoiItem> found = new ArrayList<>();
            int code = SUCCESS;
            try {
                JSONObject ask = new JSONObject().put("dataType", 10).put("text", query.keyword).put("radius", bound.radius)
                        .put("location", bound.center.getLongitude() + "," + bound.center.getLatitude()).put("ct", query.pageSize);
                HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("PoiSearch.searchUrl",
                        "http://127.0.0.1:8091/amap/place")).openConnection();
                http.setDoOutput(true);
                try (OutputStream out = http.getOutputStream()) {
                    out.write(ask.toString().getBytes(StandardCharsets.UTF_8));
                }
                JSONArray places = new JSONArray(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < places.length(); i++) {
                    JSONObject p = places.getJSONObject(i);
                    found.add(new PoiItem(new LatLonPoint(p.getDouble("lat"), p.getDouble("lon")), p.getString("text"),
                            p.optString("address"), ""));
                }
            } catch (IOException | JSONException e) {
                code = NETWORK_FAILURE;
            }
            final PoiResult result = new PoiResult(query, found);
            final int answer = code;
            handler.post(() -> {
                if (listener != null) {
                    listener.onPoiSearched(result, answer);
                }
            });
        }).start();
    }
}
