/*
 * Default button callback: dismisses the dialog, whatever button code is passed.
 */
package com.velsanix.foundation.utils;

public class DialogClickCallback {
	public void OnClick(MessageDialog d, int which) {
		d.dismiss();
	}
}
