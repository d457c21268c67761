/*
 * Stand-in for the AMap search SDK's PoiSearch. The served AMap jars need Android-only native
 * libraries that do not load on the JVM, and the AMap place service is not reachable from here, so
 * the search classes com.evvavio uses are plain stand-ins. With no place data, a search answers with
 * an empty list for its query (code 1000, success) on the main thread.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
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
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(query, new ArrayList<>());
        handler.post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, SUCCESS);
            }
        });
    }
}
