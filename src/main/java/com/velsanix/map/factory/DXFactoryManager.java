/*
 * Keeps one registry, shared across the process, that maps names to ViewFactory instances;
 * getInstance creates it on first call. A factory is registered under a unique name and can later
 * be looked up or unregistered by that name, and destory empties the whole map.
 */
package com.velsanix.map.factory;

import java.util.HashMap;

public class DXFactoryManager {

    public static DXFactoryManager __instance;
    public HashMap<String, ViewFactory> factoryMap = new HashMap<>();

    public static DXFactoryManager getInstance() {
        if (__instance == null) {
            __instance = new DXFactoryManager();
        }
        return __instance;
    }

    public void destory() {
        factoryMap.clear();
    }

    public ViewFactory getFactory(String name) {
        if (factoryMap.containsKey(name)){
            return factoryMap.get(name);
        }
        return null;
    }

    /**
     * Returns false and leaves the existing entry untouched when the name is already taken, so the
     * first registration under a name wins.
     */
    public boolean registerFactory(String name, ViewFactory factory) {
        boolean cc = false;
        if (factoryMap.containsKey(name)){
            cc = false;
        } else {
            factoryMap.put(name, factory);
            cc = true;
        }
        return cc;
    }

    public boolean unregisterFactory(String name) {
        boolean cc = false;
        if (factoryMap.containsKey(name)){
            factoryMap.remove(name);
            cc = true;
        }
        return cc;
    }
}
