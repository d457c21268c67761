/*
 * Receives an error code from ProviderManager when startup ends.
 */
package com.velsanix.location.provider;

public interface ProviderListener {
	void onError(int errorCode);
}
