/*
 * Builds web-page controllers for a named view and reuses one per cache name. createFragment reads
 * a cache name and a base URL from the params that createFragmentWithParams stored. It falls back
 * to the factory's own name and url when either is missing. It then returns the fragment
 * MapViewController already holds under that name, with its pageName pointed at the URL. If none
 * is held, it makes a new DXWebViewController, copies the factory's flags onto it and caches it.
 */
package com.velsanix.map.factory;

import androidx.fragment.app.Fragment;

import com.velsanix.map.fragment.DXWebViewController;
import com.velsanix.map.interfaces.MapViewController;

public class DXGenericWebViewFactory extends ViewFactory {

    public String url;
    public boolean keepAlive = false;
    public boolean enabled = true;

    public DXGenericWebViewFactory() {
        super();
        url = "map/init.html";
        name = "defaultWebView";
    }

    public DXGenericWebViewFactory(String name) {
        super(name);
        url = "map/init.html";
        keepAlive = false;
    }

    public static ViewFactory create(String url) {
        DXGenericWebViewFactory f = new DXGenericWebViewFactory();
        f.url = url;
        return f;
    }

    public static ViewFactory createNamed(String name, String url) {
        DXGenericWebViewFactory f = new DXGenericWebViewFactory(name);
        f.url = url;
        return f;
    }

    @Override
    public Fragment createFragment() {
        if (params == null) {
            return null;
        }
        // Example: with an empty cacheName and no baseUrl on a default factory, the key becomes
        // "defaultWebView" and the URL "map/init.html".
        String cacheName = (String)params.get("cacheName");
        if (cacheName == null || cacheName.length()==0) {
            cacheName = name;
        }
        // Whatever is cached under this name is cast to DXWebViewController below, so a fragment
        // of another type cached under the same name throws ClassCastException.
        Fragment pvc = MapViewController.getInstance().getCachedFragment(cacheName);
        String url = (String)params.get("baseUrl");
        if (url ==null || url.length()==0) {
            url = this.url;
        }
        if (pvc == null) {
            pvc = new DXWebViewController(url);
            ((DXWebViewController) pvc).keepAlive = keepAlive;
            ((DXWebViewController) pvc).viewName = cacheName;
            ((DXWebViewController) pvc).retained = retainOnRelease;
            ((DXWebViewController) pvc).showLoading = hideNavBar;
            ((DXWebViewController) pvc).enabled = enabled;
            MapViewController.getInstance().cacheFragment(cacheName, pvc);
        } else {
            ((DXWebViewController) pvc).pageName = url;
        }
        return pvc;
    }
}
