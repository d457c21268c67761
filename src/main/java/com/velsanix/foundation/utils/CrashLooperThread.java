/*
 * Runs a bare message Looper on its own thread until that looper is quit.
 */
package com.velsanix.foundation.utils;

import android.os.Looper;

class CrashLooperThread extends Thread {
	final CrashHandler handler;

	CrashLooperThread(CrashHandler crashhandler1) {
		super();
		handler = crashhandler1;
	}

	public void run() {
		Looper.prepare();
		Looper.loop();
	}
}
