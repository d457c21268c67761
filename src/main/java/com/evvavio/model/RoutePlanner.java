/*
 * Singleton that turns route search results into calls on a RouteSearchCallback. onRouteResult
 * treats a nonzero errorCode as failure and forwards its message, using a default text when the
 * result carries none. Otherwise it parses the payload as transit route JSON and hands the parsed
 * options on. Transport errors are reported as a fixed network message, and the error text passed
 * in is not shown.
 */
package com.evvavio.model;

import android.content.Context;

import com.amap.api.services.route.RouteSearch;
import com.evvavio.overlay.RouteJsonParser;
import com.evvavio.overlay.RouteOptionList;

import org.json.JSONObject;

public class RoutePlanner implements RouteCallback {

    public RouteSearchCallback listener = null;
    public RouteSearch routeSearch = null;
    private static RoutePlanner instance = null;

    public static RoutePlanner getInstance() {
        if (instance == null) instance = new RoutePlanner();
        return instance;
    }

    public void init(Context context) {
        this.routeSearch = new RouteSearch(context);
    }

    @Override
    public void onRouteError(String e) {
        if (listener != null) listener.onMessage("网络不畅，请稍后重试");
    }

    @Override
    public void onRouteResult(RouteResult result) {
        if (result.errorCode != 0) {
            String message = result.errorMessage;
            // A message that is blank or only whitespace counts as missing and is replaced by the
            // default.
            if (message == null || message.trim().length() == 0) {
                message = "无可通行路线，请选择其他交通方式。";
            }
            if (listener != null) listener.onMessage(message);
            return;
        }
        RouteOptionList option = RouteJsonParser.parseTransitRoute((JSONObject) result.payload);
        if (listener != null) listener.onItemSelected(option);
    }

    public void setListener(RouteSearchCallback listener) {
        this.listener = listener;
    }

    public void unregister() {
        RouteService service = RouteService.getInstance();
        service.requestRouteFromMap(this);
    }
}
