/*
 * Watches one page load from a background thread: it sleeps for the timeout and, unless
 * interrupted first, checks the client's loading flag. If the page is still loading, it dismisses
 * the progress dialog and posts a LoadTimeoutTask to the main thread. PageLoadClient interrupts
 * the thread when the load finishes, fails or restarts, which cancels the check.
 */
package net.daum.adam.publisher.impl.mraid;

import android.os.Handler;
import android.os.Looper;

import net.daum.adam.publisher.impl.AdLog;

class LoadTimeoutThread extends Thread {
	
	final PageLoadClient client;
	final MraidWebView adView;
	
	LoadTimeoutThread(PageLoadClient client, String threadName, MraidWebView adView) {
		super(threadName);
		this.client = client;
		this.adView = adView;
	}
	
	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		try {
			AdLog.debug(MraidWebView.TAG, "++++++++++++++++++++ Contents Loading ++++++++++++++++++++");
			// give the page 30 seconds to finish loading
			sleep(30000L);
		} catch (InterruptedException e) {
			AdLog.debug(MraidWebView.TAG, "++++++++++++++++++++ Thread has been interrupted ++++++++++++++++++++");
			// Catching cleared the flag; set it again so the check below sees the interrupt.
			interrupt();
		}

		// Thread.interrupted also clears the flag; an interrupted timer only logs the elapsed time
		// and does nothing else.
		if (Thread.interrupted()) {
			AdLog.debug(MraidWebView.TAG, (System.currentTimeMillis() - startTime)
					+ " Millis");
		} else {
			AdLog.debug(MraidWebView.TAG, (System.currentTimeMillis() - startTime)
					+ " Millis");
			if (client.loading.get()) {
				AdLog.debug(MraidWebView.TAG, "++++++++++++++++++++ Thread timeout ++++++++++++++++++++");
				client.dismissProgress();
				// The timeout task is posted to the main looper rather than run here, so it
				// executes on the UI thread.
				new Handler(Looper.getMainLooper()).post(new LoadTimeoutTask(this));
			} else {
				AdLog.debug(MraidWebView.TAG, "++++++++++++++++++++ Success Loading ++++++++++++++++++++");
			}
		}
	}
}
