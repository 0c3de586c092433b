/*
 * Keeps one shared reporter, reached through getInstance, that writes a caught Throwable and its
 * stack trace to the Android error log; nothing leaves the device.
 */
package net.daum.adam.common.report;

import android.util.Log;

/**
 * Reports failures caught inside the SDK; there is no report server, so they are logged on the
 * device.
 */
public final class CrashReporter {

	private static final String TAG = CrashReporter.class.getSimpleName();

	private static final CrashReporter instance = new CrashReporter();

	private CrashReporter() {
	}

	public static CrashReporter getInstance() {
		return instance;
	}

	public void report(Throwable t) {
		Log.e(TAG, "Caught failure", t);
	}
}
