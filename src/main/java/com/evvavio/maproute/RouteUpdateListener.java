/*
 * Single-callback interface for being told that a route has changed.
 */
package com.evvavio.maproute;

public interface RouteUpdateListener {
    public void onRouteChanged();
}
