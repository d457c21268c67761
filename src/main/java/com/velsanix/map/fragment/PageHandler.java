package com.velsanix.map.fragment;

/**
 * Handler of a page's events, registered with DXBaseViewController.addPageHandler.
 */
public interface PageHandler {
}
