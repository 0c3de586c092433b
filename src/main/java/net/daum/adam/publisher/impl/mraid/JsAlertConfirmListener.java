/*
 * Dialog click listener holding the page's JsResult; a click on whichever button it is attached to
 * confirms that result, so the page's alert call returns.
 */
package net.daum.adam.publisher.impl.mraid;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * OK of the native alert dialog: confirms the page's alert.
 */
class JsAlertConfirmListener implements DialogInterface.OnClickListener {

	final AdChromeClient client;
	final JsResult result;

	JsAlertConfirmListener(AdChromeClient client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
