/*
 * Thin wrapper around a DXNavigationViewControler that opens pages by name. init must run first,
 * because it creates the navigator that every other method uses. openPage reuses a fragment the
 * navigator already holds by queuing the command on it. Otherwise it builds a new fragment from
 * the page's factory, with the command as its params. When neither a fragment nor a factory
 * exists, it returns null.
 */
package com.velsanix.map.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velsanix.map.factory.DXFactoryManager;
import com.velsanix.map.factory.ViewFactory;
import com.velsanix.map.interfaces.MapCommand;

public class NavigationController {
	public FragmentActivity activity = null;

	protected DXNavigationViewControler navViewController = null;

    public Fragment openPage(String pageName, MapCommand command) {
        Fragment fragment = this.navViewController.findFragment(pageName);
		if (fragment != null) {
			((DXBaseViewController) fragment).addPendingCall(command);
		} else {
			ViewFactory factory = DXFactoryManager.getInstance().getFactory(pageName);
			if (factory != null) {
				factory.params = command;
				fragment = factory.createFragment();
				((DXBaseViewController) fragment).onBind((ViewState) null);
			}
		}

		return fragment;
	}

    public void init(FragmentActivity activity, Fragment rootFragment) {
        this.activity = activity;
		navViewController = new DXNavigationViewControler();

		navViewController.setRootFragment(rootFragment);
	}

    /**
     * Returns false on every call, so no message is consumed here.
     */
    public boolean consumeMessage(String msg, Bundle bundle) {
		return false;
	}

    public void setRootFragment(Fragment rootFragment) {
		navViewController.presentFragment(rootFragment);
	}

	public void pop() {
		navViewController.suspendTransactions();
	}

	public void clearStack() {
		navViewController.resumeTransactions();
	}

    public Fragment getNavigator() {
		return navViewController;
    }

	public void release() {

	}

	public Fragment getTopFragment() {
		return navViewController.getCurrentFragment();
	}
}
