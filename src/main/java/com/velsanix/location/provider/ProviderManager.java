/*
 * Holds named location providers and starts them one after another. start collects every provider
 * that is active and whose init was called, then hands the list to startProviders. startProviders
 * starts only the head of the list, and ProviderStartCallback removes that head and calls back in
 * on success. An empty list reports onError(0), which serves as the success signal when the chain
 * finishes. The class also fans activity results out to the registered ActivityResultListeners.
 */
package com.velsanix.location.provider;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manage providers' lifecycle.
 */
public class ProviderManager {

	/**
	 * Also receives the code that ends the startup chain: 0 when every provider started, or the
	 * first failing provider's code.
	 */
	ProviderListener listener = null;
	HashMap<String, LocationProvider> providers = new HashMap<String, LocationProvider>();
	ArrayList<ActivityResultListener> activityListeners = new ArrayList<ActivityResultListener>();

	void startProviders(ArrayList<LocationProvider> providerList) {
		if (providerList.size() == 0) {
			if (listener != null)
				listener.onError(0);
		} else {
			// Only one provider starts at a time, and the next begins only after this one's
			// callback reports code 0.
			LocationProvider provider = providerList.get(0);

			provider.startLocating(new ProviderStartCallback(this, providerList));
		}
	}

	/*
	 * Activity result observers.
	 */
	public void dispatchActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Iterating over a copy lets a listener remove itself during dispatch without a
		// ConcurrentModificationException. Return values are ignored, so every listener sees every
		// result.
		for (ActivityResultListener listener : new ArrayList<ActivityResultListener>(activityListeners)) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void start(ProviderListener listener) {
		this.listener = listener;
		ArrayList<LocationProvider> providerList = new ArrayList<LocationProvider>();
		// Start order follows HashMap iteration, which has no defined order.
		for (String providerName : providers.keySet()) {
			LocationProvider provider = providers.get(providerName);
			if (provider.isActive() && provider.isInitCalled()) {
				providerList.add(provider);
			}
		}
		startProviders(providerList);
	}

	public void addActivityListener(ActivityResultListener listener) {
		this.activityListeners.add(listener);
	}

	public void removeProvider(String key) {
		this.providers.remove(key);
	}

	public void addProvider(String key, LocationProvider provider) {
		this.providers.put(key, provider);
	}

	public LocationProvider getProvider(String key) {
		// Returns null for an unknown key.
		if (providers.containsKey(key))
			return providers.get(key);
		else
			return null;
	}

	public void setListener(ProviderListener listener) {
		this.listener = listener;
	}

	public void removeActivityListener(ActivityResultListener listener) {
		this.activityListeners.remove(listener);
	}

	@Override
	public void finalize() {
		for (String providerName : providers.keySet()) {
			LocationProvider provider = providers.get(providerName);
			if (provider.isActive()) {
				provider.stop();
				provider.destroy();
			}
		}
		providers.clear();
	}
}
