/*
 * Reads the ad view from the LoadTimeoutThread that created it, at the moment it runs. It stops
 * loading, then closes the ad through its controller; from LOADING or DEFAULT that hides the view.
 * It then calls the error listener if one is set. Any exception goes to the crash reporter instead
 * of being thrown.
 */
package net.daum.adam.publisher.impl.mraid;

import net.daum.adam.common.report.CrashReporter;
import net.daum.adam.publisher.impl.AdLog;

/**
 * Runs on the main thread when a page is still loading after the timeout: stops the page, closes
 * the ad and tells the error listener.
 */
class LoadTimeoutTask implements Runnable {

	final LoadTimeoutThread thread;

	LoadTimeoutTask(LoadTimeoutThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		AdLog.debug(MraidWebView.TAG, "Close window, page loading timed out");
		try {
			MraidWebView adView = thread.adView;
			adView.stopLoading();
			adView.getViewController().close();
			if (adView.getOnErrorListener() != null) {
				adView.getOnErrorListener().onError("Timeout Error", "PageLoad");
			}
		} catch (Exception e) {
			CrashReporter.getInstance().report(e);
		}
	}
}
