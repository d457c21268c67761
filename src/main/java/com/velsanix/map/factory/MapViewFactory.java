/*
 * Builds the map page fragment, one per factory name, using the factory's own FragmentCache
 * instead of MapViewController or params. fragmentCache must be assigned before createFragment is
 * called. A cached fragment is reused with its pageName reset to the factory url; otherwise a new
 * DXWebMapViewFragment gets the factory flags and is cached.
 */
package com.velsanix.map.factory;

import androidx.fragment.app.Fragment;

import com.velsanix.map.fragment.DXWebMapViewFragment;
import com.velsanix.map.fragment.DXWebViewController;

public class MapViewFactory extends DXGenericWebViewFactory {

    public FragmentCache fragmentCache = null;

    public MapViewFactory(String name) {
        super(name);
        url = "map/mapPage.html";
        keepAlive = false;
    }

    @Override
    public Fragment createFragment() {
        DXWebMapViewFragment pvc = null;
        Fragment pvc0 = fragmentCache.get(name);
        if (pvc0 == null) {
            pvc = new DXWebMapViewFragment(url);
            pvc0 = pvc;
            pvc.keepAlive = keepAlive;
            pvc.viewName = name;
            pvc.retained = retainOnRelease;
            pvc.showLoading = hideNavBar;
            pvc.enabled = enabled;
            fragmentCache.put(name, pvc0);
        } else {
            ((DXWebViewController)pvc0).pageName = url;
        }
        return pvc0;
    }
}
