/*
 * Builds a DXIndoorSelectPointViewFragment for the select-point page, with "map/mapPage.html" as
 * the default URL. Unlike its parent it makes a new fragment on every call and caches nothing.
 * Like its parent it needs params first and takes cacheName and baseUrl from them, falling back to
 * the factory name and url.
 */
package com.velsanix.map.factory;

import androidx.fragment.app.Fragment;

import com.velsanix.map.fragment.DXIndoorSelectPointViewFragment;

public class SelectPointViewFactory extends DXGenericWebViewFactory{

    public SelectPointViewFactory(String name) {
        super(name);
        url = "map/mapPage.html";
        keepAlive = false;
    }

    public static ViewFactory createSelectPointFactory(String name, String url) {
        SelectPointViewFactory f = new SelectPointViewFactory(name);
        f.url = url;
        return f;
    }

    @Override
    public Fragment createFragment() {
        if (params == null) {
            return null;
        }
        DXIndoorSelectPointViewFragment pvc = null;
        String cacheName = (String)params.get("cacheName");
        if (cacheName == null || cacheName.length()==0) {
            cacheName = name;
        }
        // Here cacheName only becomes the new fragment's viewName, because nothing is looked up or
        // stored under it.
        String url = (String)params.get("baseUrl");
        if (url == null || url.length()==0) {
            url = this.url;
        }
        pvc = new DXIndoorSelectPointViewFragment(url);
        pvc.keepAlive = keepAlive;
        pvc.viewName = cacheName;
        pvc.retained = retainOnRelease;
        pvc.showLoading = hideNavBar;
        pvc.enabled = enabled;
        return pvc;
    }
}
