/*
 * Tracks each page load in an ad web view. onPageStarted sets the shared loading flag and starts a
 * LoadTimeoutThread; for interstitial or expand-mode ads it also shows a progress dialog that can
 * be cancelled. onPageFinished and onReceivedError clear the flag, interrupt the timer and dismiss
 * the dialog. A finished page also marks the view loaded and fires its ready listener. Navigation
 * sends mraid: links to the view's command handling and every other link to the view's
 * handleUrlLoading.
 */
package net.daum.adam.publisher.impl.mraid;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import net.daum.adam.common.report.CrashReporter;
import net.daum.adam.publisher.impl.AdLog;
import net.daum.adam.publisher.impl.ThreadPriorities;

class PageLoadClient extends WebViewClient {

	final MraidWebView adView;
	/**
	 * Starts true and is shared with LoadTimeoutThread, which reads it after its wait. It is
	 * atomic because WebView callbacks write it on the UI thread while the timer reads it on its
	 * own thread.
	 */
	AtomicBoolean loading = null;
	/**
	 * Only one timer is kept; each page start interrupts the previous one first.
	 */
	Thread loadTimer = null;
	ProgressDialog progressDialog = null;
	
	public PageLoadClient(MraidWebView adView) {
		this.adView = adView;
		loading = new AtomicBoolean(true);
	}

	private void stopLoadTimer() {
		if (loadTimer != null && loadTimer.isAlive()) {
			// Interrupting makes the timer skip its timeout check entirely.
			loadTimer.interrupt();
			loadTimer = null;
		}
	}

	private boolean shouldShowProgress(MraidWebView adView) {
		// True only for interstitial placements or an enabled expand mode; a null view or
		// controller gives false.
		return adView != null 
				&& adView.getViewController() != null 
				&& (adView.getViewController().getPlacementType().isInterstitial()
						|| adView.getViewController().getExpandMode().isEnabled());
	}

	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		AdLog.debug(MraidWebView.TAG, "Loaded resource: " + url);
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		AdLog.debug(MraidWebView.TAG, "[onPageFinished] " + url);
		// Cleared first so that a timer waking now sees the load as finished.
		loading.set(false);

		MraidWebView adView = null;
		if (view instanceof MraidWebView) {
			adView = (MraidWebView) view;
		}

		if (adView != null) {
			view.requestLayout();
			view.invalidate();

			stopLoadTimer();

			try {
				if (shouldShowProgress(adView)) {
					dismissProgress();
				}
			} catch (Exception e) {
				AdLog.debug(MraidWebView.TAG, e.toString(), e);
			}

			// Loaded state and the ready listener belong to the view given at construction, not
			// the callback's view.
			this.adView.setPageLoaded(true);
			if (this.adView.getOnReadyListener() != null) {
				this.adView.getOnReadyListener().onReady();
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		MraidWebView adView = null;
		if (view instanceof MraidWebView) {
			adView = (MraidWebView) view;
		}

		try {
			stopLoadTimer();
			// The flag is set before the early return, so a non-ad view's load also counts as in
			// progress, though no timer watches it.
			loading.set(true);

			if (adView == null)
				return;

			loadTimer = new LoadTimeoutThread(this, "CheckIfContentDelayLoading", adView);
			
			// The default priority is kept so it can be restored if setting the configured
			// priority throws.
			int priority = loadTimer.getPriority();
			try {
				loadTimer.setPriority(ThreadPriorities.priority.get());
			} catch(Exception ex) {
				loadTimer.setPriority(priority);
			}
			loadTimer.start();

			if (shouldShowProgress(adView)) {
				// Any earlier dialog is dismissed before a new one replaces it; cancelling the new
				// dialog runs ExpandCancelListener, which stops loading and closes the controller.
				dismissProgress();
				progressDialog = ProgressDialog.show(adView.getContext(), "",
						"페이지를 불러오고 있습니다.\n" + "잠시만 기다려주세요.", false);
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new ExpandCancelListener(this, adView));
			}

		} catch (Exception e) {
			AdLog.debug(MraidWebView.TAG, e.toString(), e);
            CrashReporter.getInstance().report(e);
		}

		// Default handling runs even if the setup above failed.
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode,
			final String description, final String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);

		// An error clears the flag and stops the timer, but neither marks the page loaded nor
		// calls the ready listener.
		loading.set(false);

		MraidWebView adView = null;
		if (view instanceof MraidWebView) {
			adView = (MraidWebView) view;
		}

		stopLoadTimer();

		try {
			if (shouldShowProgress(adView)) {
				dismissProgress();
			}
		} catch (Exception e) {
			AdLog.debug(MraidWebView.TAG, e.toString(), e);
		}

		AdLog.debug(MraidWebView.TAG, "Error: " + description);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		final String scheme = uri.getScheme();

		AdLog.debug(MraidWebView.TAG, "[shouldOverrideUrlLoading] " + url);

		MraidWebView adView = null;
		if (view instanceof MraidWebView)
			adView = (MraidWebView) view;

		// For a non-ad view, returning false leaves the URL for WebView to load itself.
		if (adView == null) {
			return false;
		}

		// mraid: URLs are commands from the ad and are never loaded as pages; one that is not a
		// valid URI runs nothing.
		if (scheme != null && scheme.equals("mraid")) {
			URI command;
			try {
				command = URI.create(url);
			} catch (IllegalArgumentException e) {
				AdLog.debug(MraidWebView.TAG, e.toString(), e);
				return true;
			}
			adView.handleUri(command);
			return true;
		} else {
			// The view's answer is returned as is; true means WebView will not load the URL.
			return adView.handleUrlLoading(url);
		}
	}
}
