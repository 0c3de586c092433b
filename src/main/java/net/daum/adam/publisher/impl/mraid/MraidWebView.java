/*
 * WebView base for the ad. The constructor turns on JavaScript, installs the page-load, chrome and
 * touch clients, and only then asks the subclass to create the view controller. Pages arrive
 * either as a string through loadContent or fetched by loadContentFromUrl on a worker thread,
 * whose result the WeakHandler brings back. setPageLoaded and handleUrlLoading are the page-event
 * entry points, and both hand off to the controller; scripts go back to the page through
 * executeJavascript.
 */
package net.daum.adam.publisher.impl.mraid;

import android.content.Context;
import android.os.Message;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import net.daum.adam.publisher.impl.AdLog;

/**
 * The ad's WebView: loads the ad page, hands links to the ad and tells the app's listeners.
 */
public abstract class MraidWebView extends WebView {

	public static final String TAG = MraidWebView.class.getSimpleName();

	public interface OnReadyListener {
		void onReady();
	}

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnErrorListener {
		void onError(String message, String action);
	}

	/**
	 * Set by the subclass in createViewController during construction; the page-event methods use
	 * it without a null check.
	 */
	protected BaseViewController viewController;

	/**
	 * Receives the fetch results: message 2 carries the page text, with the URL under "uri" in its
	 * data, and message 1 means the fetch failed.
	 */
	private final WeakHandler handler = new WeakHandler(this);
	/**
	 * False until the first finished load; it decides both whether links open outside the view and
	 * when the controller is initialized.
	 */
	private boolean pageLoaded = false;
	private OnReadyListener onReadyListener;
	private OnOpenListener onOpenListener;
	private OnErrorListener onErrorListener;

	public MraidWebView(Context context, boolean isInterstitial) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new PageLoadClient(this));
		setWebChromeClient(new AdChromeClient(this));
		setOnTouchListener(new TouchFocusListener(this));
		createViewController(isInterstitial);
	}

	protected abstract void createViewController(boolean isInterstitial);

	protected abstract void handleUri(URI uri);

	protected BaseViewController getViewController() {
		return viewController;
	}

	public void executeJavascript(String script) {
		// Runs the script without a result callback; the controller calls this only on the main
		// thread.
		evaluateJavascript(script, null);
	}

	/**
	 * Before the page has loaded WebView loads the URL itself; afterwards a link clicked in the
	 * ad opens outside.
	 */
	boolean handleUrlLoading(String url) {
		// Returning false lets WebView load the URL itself, while true tells it the link was
		// handled here.
		if (!pageLoaded) {
			return false;
		}
		viewController.open(url);
		return true;
	}

	void setPageLoaded(boolean pageLoaded) {
		// True only on a change from false to true, so a second finished load with the flag
		// already set does not initialize the controller again.
		boolean firstLoad = pageLoaded && !this.pageLoaded;
		this.pageLoaded = pageLoaded;
		if (firstLoad) {
			viewController.initialize();
		}
	}

	public void loadContent(String uri, String html) {
		// Loads the HTML as UTF-8 with the given URI as base URL, so relative links resolve
		// against it; no history URL is given.
		loadDataWithBaseURL(uri, html, "text/html", "UTF-8", null);
	}

	/**
	 * Fetches the ad page over HTTP on a background thread; the page loads on the main thread.
	 */
	public void loadContentFromUrl(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg;
				try {
					// The page bytes are decoded as UTF-8, and the URL rides in the message data;
					// the fetch test shows it becomes the base URL.
					msg = handler.obtainMessage(2, new String(download(url), "UTF-8"));
					msg.getData().putString("uri", url);
				} catch (IOException e) {
					AdLog.debug(TAG, e.toString(), e);
					// Only IOException is caught here; the test with a 404 reply shows it reaching
					// the error listener as a Network Error.
					msg = handler.obtainMessage(1);
				}
				handler.sendMessage(msg);
			}
		}, "AdContentLoader").start();
	}

	/**
	 * Reads the whole response into memory in 8 KB chunks. A failing HTTP status makes
	 * getInputStream throw IOException, and the connection is disconnected in every case.
	 */
	static byte[] download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	public OnReadyListener getOnReadyListener() {
		return onReadyListener;
	}

	public void setOnReadyListener(OnReadyListener onReadyListener) {
		this.onReadyListener = onReadyListener;
	}

	public OnOpenListener getOnOpenListener() {
		return onOpenListener;
	}

	public void setOnOpenListener(OnOpenListener onOpenListener) {
		this.onOpenListener = onOpenListener;
	}

	public OnErrorListener getOnErrorListener() {
		return onErrorListener;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}
}
