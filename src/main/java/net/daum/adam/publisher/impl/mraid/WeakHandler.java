/*
 * Handles messages for an ad view that it holds only weakly, so queued messages do nothing once
 * the view is collected. What 2 loads the HTML in msg.obj at the uri in the message data; what 1
 * reports a network error to the view's error listener.
 */
package net.daum.adam.publisher.impl.mraid;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import net.daum.adam.common.report.CrashReporter;

class WeakHandler extends Handler {

	final WeakReference<MraidWebView> viewRef;

	public WeakHandler(MraidWebView adView) {
		viewRef = new WeakReference<MraidWebView>(adView);
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (viewRef == null || viewRef.get() == null) {
			return;
		}
		
		try {
			MraidWebView adView = viewRef.get();
			String uri = null;
			switch (msg.what) {
			case 2:
				String html = (String) msg.obj;
				if (msg.getData() != null) {
					uri = msg.getData().getString("uri");
				}
				// Content loads only when both uri and HTML are present; otherwise the message is
				// dropped.
				if (uri != null && html != null) {
					adView.loadContent(uri, html);
				}
				break;
			case 1:
				if (adView.getOnErrorListener() != null) {
					adView.getOnErrorListener().onError("Network Error", "HttpConnection");
				}
				break;
			default:
				break;
			}
		} catch(Exception e) {
			// Failures during handling go to the crash reporter instead of the looper.
			CrashReporter.getInstance().report(e);
		}
	}
}
