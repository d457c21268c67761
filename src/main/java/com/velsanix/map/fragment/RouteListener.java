/*
 * Callback receiving route information as a single string.
 */
package com.velsanix.map.fragment;

public interface RouteListener {
    void onRouteResult(String routeInfo);
}
