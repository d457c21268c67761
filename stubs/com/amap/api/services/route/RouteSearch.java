/*
 * Stand-in for the AMap search SDK's RouteSearch. The served AMap jars need Android-only native
 * libraries that do not load on the JVM, so the search classes com.evvavio uses are plain stand-ins.
 * com.evvavio only creates one (its routes come from its own route service), so it holds nothing.
 */
package com.amap.api.services.route;

import android.content.Context;

public class RouteSearch {

    public RouteSearch(Context context) {
    }
}
