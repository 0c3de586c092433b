/*
 * Supplies WebView browser callbacks for an ad view. JavaScript alerts become a native dialog that
 * cannot be cancelled, and its OK button releases the page through JsAlertConfirmListener. A load
 * reaching 100 is logged, and a custom view wrapping a focused VideoView has the video detached
 * and started.
 */
package net.daum.adam.publisher.impl.mraid;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import net.daum.adam.publisher.impl.AdLog;

class AdChromeClient extends WebChromeClient {

	final MraidWebView adView;
	
	AdChromeClient(MraidWebView adView) {
		this.adView = adView;
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		// The alert counts as handled whenever a view is present; if building the dialog throws,
		// the alert is confirmed at once. With a null view, false leaves the alert to WebView.
		boolean isOK = false;

		if (view != null) {
			try {
				new AlertDialog.Builder(view.getContext()).setTitle(url)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, new JsAlertConfirmListener(this, result))
						.setCancelable(false).create().show();
			} catch (Exception e) {
				AdLog.debug(MraidWebView.TAG, e.toString(), e);
				result.confirm();
			}
			isOK = true;
		}

		return isOK;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Only the final progress value is logged; intermediate values are ignored.
		if (newProgress == 100) {
			AdLog.debug(MraidWebView.TAG, "Contents has been loaded");
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Default handling runs first; then, if the custom view is a FrameLayout whose focused
		// child is a VideoView, that video is removed from the frame before start is called on it.
		super.onShowCustomView(view, callback);

		if (view instanceof FrameLayout) {
			FrameLayout frame = (FrameLayout) view;
			if (frame.getFocusedChild() instanceof VideoView) {
				VideoView video = (VideoView) frame.getFocusedChild();
				frame.removeView(video);
				video.start();
			}
		}
	}
}
