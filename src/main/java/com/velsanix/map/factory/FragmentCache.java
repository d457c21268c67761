/*
 * Holds fragments by name and tears down web-page controllers when views are released. put and get
 * store and read entries, and take reads an entry and removes it. Both release methods walk every
 * entry, call an unload method on each DXWebViewController and then remove the ones that may not
 * stay. Fragments that are not a DXWebViewController are left in the map by both release methods.
 */
package com.velsanix.map.factory;

import androidx.fragment.app.Fragment;

import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.fragment.DXWebViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FragmentCache {

    public HashMap<String, Fragment> fragments = new HashMap<>();

    /**
     * Returns null for an unknown name; the remove does nothing in that case.
     */
    public Fragment take(String name) {
        Fragment pvc = null;
        if (fragments.containsKey(name)) {
            pvc = fragments.get(name);
        }
        fragments.remove(name);
        return pvc;
    }

    public void removeUnretained() {
        List<String> ketToRemove = new ArrayList<>();
        List<DXWebViewController> viewToRemove = new ArrayList<>();
        try {
            // Keys are gathered first and removed only after the loop, since removing from the map
            // while iterating its key set would throw ConcurrentModificationException.
            Iterator it = fragments.keySet().iterator();
            while (it.hasNext()){
                String key = (String)it.next();
                Fragment frag = fragments.get(key);
                if (frag==null) {
                    continue;
                }
                if (frag instanceof DXWebViewController) {
                    DXWebViewController vc = (DXWebViewController)frag;
                    vc.unloadKeepView();
                    // unloadKeepView runs on every web controller, retained or not; only the
                    // non-retained ones are then dropped from the cache.
                    if (vc.retained==false) {
                        ketToRemove.add(key);
                        viewToRemove.add(vc);
                    }
                } else if (frag instanceof DXBaseViewController) {
                }
            }
            for (int i=0; i<ketToRemove.size(); i++ ){
                String key = ketToRemove.get(i);
                take(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void put(String name, Fragment pvc) {
        fragments.put(name, pvc);
    }

    public void releaseAll(boolean animated) {
        releaseAllUnlessRetained(animated);
    }

    public Fragment get(String name) {
        Fragment pvc = null;
        if (fragments.containsKey(name)) {
            pvc = fragments.get(name);
        }
        return pvc;
    }

    public void releaseAllUnlessRetained(boolean animated) {
        try {
            List<String> ketToRemove = new ArrayList<>();
            Iterator it = fragments.keySet().iterator();
            while (it.hasNext()){
                String key = (String)it.next();
                Fragment frag = fragments.get(key);
                if (frag==null) {
                    continue;
                }
                if (frag instanceof DXWebViewController) {
                    DXWebViewController vc = (DXWebViewController)frag;
                    vc.unloadPage(animated);
                    // An entry survives only when the release is animated and the controller is
                    // retained; with animated false, every web controller is unloaded and removed,
                    // retained ones included.
                    if (animated && vc.retained) {
                        // retained views stay cached
                    } else {
                        ketToRemove.add(key);
                    }
                } else if (frag instanceof DXBaseViewController) {
                }
            }
            for (int i=0; i<ketToRemove.size(); i++ ){
                String key = ketToRemove.get(i);
                take(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
