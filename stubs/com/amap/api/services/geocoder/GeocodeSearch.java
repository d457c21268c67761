/*
 * Stand-in for the AMap search SDK's GeocodeSearch. The served AMap jars need Android-only native
 * libraries that do not load on the JVM, and the AMap address service is not reachable from here, so
 * the search classes com.evvavio uses are plain stand-ins. With no address data, a reverse geocode
 * answers with the only thing it knows: the point's own coordinates ("longitude,latitude") as the
 * formatted address, with code 1000 (success), on the main thread.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    private static final int SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        String text = String.format(Locale.US, "%.6f,%.6f", p.getLongitude(), p.getLatitude());
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(text));
        handler.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, SUCCESS);
            }
        });
    }
}
