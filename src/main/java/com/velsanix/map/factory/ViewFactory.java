/*
 * Base for factories that turn a MapCommand into a Fragment. createFragmentWithParams stores the
 * command on the factory before calling createFragment, so subclasses read this.params. The
 * command stays set for later createFragment calls. The base createFragment returns null.
 */
package com.velsanix.map.factory;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velsanix.map.interfaces.MapCommand;

public class ViewFactory {
    public String name = "defaultNavitView";
    public Bundle arguments;

    public boolean retainOnRelease = false;
    public boolean hideNavBar = false;

    public MapCommand params;

    public ViewFactory() {
        super();
    }

    public ViewFactory(String name) {
        super();
        this.name = name;
    }

    public Fragment createFragmentWithParams(MapCommand params) {
        this.params = params;
        return this.createFragment();
    }

    public Fragment createFragment() {
        return null;
    }
}
