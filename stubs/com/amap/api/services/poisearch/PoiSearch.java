/*
 * Stand-in for the AMap search SDK's PoiSearch. The served AMap jars need Android-only native
 * libraries that do not load on the JVM, and the AMap place service is not reachable from here, so
 * the search classes com.evvavio uses are plain stand-ins. The places this service knows are those
 * of the file PLACES_FILE in the app's files directory, read at each search:
 * {"places":[{"title","lon","lat","adName","snippet","type"}]}. A search answers, for its query
 * (code 1000, success) on the main thread, with the places whose title holds the keyword and whose
 * type holds the category, within the bound, nearest first, at most a page; with no file, none.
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

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;

public class PoiSearch {
    public static final String PLACES_FILE = "amap_places.json";
    private static final int SUCCESS = 1000;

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
        ArrayList<PoiItem> found = new ArrayList<>();
        File file = new File(context.getFilesDir(), PLACES_FILE);
        try {
            JSONArray places = file.exists()
                    ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("places")
                    : new JSONArray();
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                LatLonPoint at = new LatLonPoint(p.getDouble("lat"), p.getDouble("lon"));
                if (p.getString("title").contains(query.keyword) && p.optString("type").contains(query.category)
                        && (bound == null || metres(bound.center, at) <= bound.radius)) {
                    found.add(new PoiItem(at, p.getString("title"), p.optString("snippet"), p.optString("adName")));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("unreadable " + file, e);
        }
        if (bound != null && bound.distanceSort) {
            found.sort(Comparator.comparingDouble(p -> metres(bound.center, p.getLatLonPoint())));
        }
        while (found.size() > query.pageSize) {
            found.remove(found.size() - 1);
        }
        final PoiResult result = new PoiResult(query, found);
        handler.post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, SUCCESS);
            }
        });
    }

    private static double metres(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
