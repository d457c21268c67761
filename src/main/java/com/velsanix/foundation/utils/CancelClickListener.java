/*
 * Forwards a button click to the dialog's callback with code 1, the same code cancel() reports;
 * nothing happens without a callback.
 */
package com.velsanix.foundation.utils;

import android.view.View;

class CancelClickListener implements android.view.View.OnClickListener {

	final MessageDialog owner;
	final MessageDialog d;

	CancelClickListener(MessageDialog messagedialog2, MessageDialog messagedialog3) {
		super();
		owner = messagedialog2;
		d = messagedialog3;
	}

	public void onClick(View view) {
		if (owner.listener != null) {
            owner.listener.OnClick(d, 1);		
        }
	}
}
