/*
 * Runs when the loading dialog is cancelled before an expandable ad finishes loading: it stops the
 * page load, then closes the view controller.
 */
package net.daum.adam.publisher.impl.mraid;

import android.content.DialogInterface;

import net.daum.adam.common.report.CrashReporter;
import net.daum.adam.publisher.impl.AdLog;

class ExpandCancelListener implements DialogInterface.OnCancelListener {

	final PageLoadClient client;
	final MraidWebView adView;
	
	ExpandCancelListener(PageLoadClient client, MraidWebView adView) {
		this.client = client;
		this.adView = adView;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		AdLog.debug(MraidWebView.TAG, "Close window before expandable ad loaded");
		// Failures while stopping or closing go to the crash reporter instead of leaving the
		// dialog callback.
		try {
			adView.stopLoading();
			adView.getViewController().close();
		} catch (Exception e) {
			CrashReporter.getInstance().report(e);
		}
	}
}
