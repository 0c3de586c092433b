/*
 * Asks the package manager which activities resolve an ACTION_VIEW intent for a URI string, and
 * returns true when that list is not empty.
 */
package net.daum.adam.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intent helpers.
 */
public final class IntentUtils {

	private IntentUtils() {
	}

	/**
	 * Whether any installed activity handles the URI.
	 */
	public static boolean isIntentAvailable(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
