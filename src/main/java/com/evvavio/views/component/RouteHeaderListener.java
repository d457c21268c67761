package com.evvavio.views.component;

/**
 * Handles button actions in the route header
 */
public interface RouteHeaderListener {

    public void onBackClicked();

    public void onStartClicked();

    public void onEndClicked();

    public void onSwapClicked();

    /**
     * Called by highlightTab on every valid tab selection, repeated selections included.
     */
    public void onRouteSelected(RouteInfo selected);
}
