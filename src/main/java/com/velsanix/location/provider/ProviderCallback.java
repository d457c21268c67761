/*
 * Result sink for startLocating; providers here pass 0 on success and RESULT_FAILED otherwise.
 */
package com.velsanix.location.provider;

public interface ProviderCallback {

    void onResult(int code, String message);
}
