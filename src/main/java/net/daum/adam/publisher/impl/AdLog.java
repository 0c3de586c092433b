/*
 * Static pass-through to debug-level Android logging; the second form also logs the Throwable's
 * stack trace.
 */
package net.daum.adam.publisher.impl;

import android.util.Log;

/**
 * Debug logging of the SDK, through android.util.Log.
 */
public final class AdLog {

	private AdLog() {
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg, Throwable t) {
		Log.d(tag, msg, t);
	}
}
