/*
 * Callback for an activity result; returns whether the request code was handled.
 */
package com.velsanix.location.provider;

import android.content.Intent;

public interface ActivityResultListener {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
