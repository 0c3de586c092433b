/*
 * Tests the view's own jobs on Robolectric: loading HTML directly or from a local HTTP server, the
 * one-time initialization, PageLoadClient's progress dialog and load timer, alert dialogs,
 * full-screen video, touch focus, and when links leave the view. Each test builds a view through
 * AdViewTestBase and calls the installed clients to play the WebView's part.
 */
package net.daum.adam.publisher.impl.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Jobs of the view itself: showing and fetching the page, the load watch, alerts, video, touch
 * and links.
 */
public class MraidAdViewTest extends AdViewTestBase {

	static final String HTML = "<html><body>ad</body></html>";

	@Test
	public void finishedPageIsReadyAndInitializedOnce() {
		createAdView(false);
		adView.loadContent(PAGE, HTML);
		// loadContent passes the URI as base URL and the HTML unchanged.
		assertEquals(PAGE, shadowOf(adView).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals(HTML, shadowOf(adView).getLastLoadDataWithBaseURL().data);

		// Two finished loads fire ready twice, but the setup, change and ready scripts appear once
		// each, because only the first load changes pageLoaded.
		finishPage(adView);
		finishPage(adView);

		assertEquals(Arrays.asList("ready", "ready"), events);
		assertEquals(MraidViewState.DEFAULT, adView.getViewController().getViewState());
		assertEquals(Arrays.asList(
				"window.mraidbridge.setAdamProperties({'isApp':true, 'sdkType':'AA','sdkVersion':'2.3.3'});",
				"window.mraidbridge.fireChangeEvent({state:'default', placementType:'inline'});",
				"window.mraidbridge.fireReadyEvent();"), scripts());
	}

	@Test
	public void scriptReachesThePageOnlyInMraidMode() {
		// With MRAID mode off the ready listener still fires, but no script reaches the page.
		createAdView(true).setMraidMode(false);
		finishPage(adView);

		assertEquals(Arrays.asList("ready"), events);
		assertTrue(scripts().isEmpty());
	}

	@Test
	public void pageFetchedByUrlIsLoaded() throws Exception {
		HttpServer server = startServer(200, HTML);
		try {
			createAdView(false);
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.html";
			adView.loadContentFromUrl(url);
			// The fetch runs on a worker thread, so the test polls until the page has been handed
			// to WebView.
			awaitMain(() -> shadowOf(adView).getLastLoadDataWithBaseURL() != null);
			assertEquals(url, shadowOf(adView).getLastLoadDataWithBaseURL().baseUrl);
			assertEquals(HTML, shadowOf(adView).getLastLoadDataWithBaseURL().data);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void failedFetchIsANetworkError() throws Exception {
		HttpServer server = startServer(404, "missing");
		try {
			createAdView(false);
			adView.loadContentFromUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/ad.html");
			// A 404 makes the download throw; the view reports a network error and loads no page.
			awaitMain(() -> !events.isEmpty());
			assertEquals(Arrays.asList("error Network Error HttpConnection"), events);
			assertNull(shadowOf(adView).getLastLoadDataWithBaseURL());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void cancellingTheProgressDialogClosesTheInterstitial() {
		createAdView(true);
		// Each start shows a new progress dialog and dismisses the earlier one, so only the latest
		// is showing.
		client(adView).onPageStarted(adView, PAGE, null);
		Dialog first = ShadowDialog.getLatestDialog();
		client(adView).onPageStarted(adView, PAGE, null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		assertTrue(progress.isShowing());

		// The view is still LOADING, so close moves it straight to HIDDEN and sets it GONE.
		progress.cancel();
		idle();

		assertEquals(MraidViewState.HIDDEN, adView.getViewController().getViewState());
		assertEquals(View.GONE, adView.getVisibility());
	}

	@Test(timeout = 45000)
	public void pageStillLoadingAfter30SecondsIsClosed() throws Exception {
		createAdView(false);
		PageLoadClient client = (PageLoadClient) client(adView);
		client.onPageStarted(adView, PAGE, null);

		// join waits for the real timer thread to finish, about 30 s, which is why the test allows
		// 45 s; idle then runs the timeout task on the main thread.
		client.loadTimer.join();
		idle();

		// The view is still LOADING when the timeout runs, so close hides it and the error
		// listener gets Timeout Error for PageLoad.
		assertEquals(MraidViewState.HIDDEN, adView.getViewController().getViewState());
		assertEquals(Arrays.asList("error Timeout Error PageLoad"), events);
	}

	@Test
	public void restartedLoadIsWatchedWithoutTimingOutTheEarlierOne() throws Exception {
		createAdView(false);
		PageLoadClient client = (PageLoadClient) client(adView);
		client.onPageStarted(adView, PAGE, null);
		Thread timer = client.loadTimer;
		client.onPageStarted(adView, PAGE, null);
		// The second start must end the first timer within 5 s without firing it; after a finish
		// and a fresh start, loading is true again and the view stays DEFAULT, so no timeout
		// closed it.
		timer.join(5000);
		client.onPageFinished(adView, PAGE);
		client.onPageStarted(adView, PAGE, null);
		idle();

		assertFalse(timer.isAlive());
		assertTrue(client.loading.get());
		assertEquals(MraidViewState.DEFAULT, adView.getViewController().getViewState());
	}

	@Test
	public void javascriptAlertIsConfirmedByOk() {
		createAdView(false);
		final boolean[] confirmed = new boolean[1];
		// The JsResult's receiver records the result it was resolved with, and confirm resolves it
		// as true.
		JsResult result = new JsResult(done -> confirmed[0] = done.getResult());

		// onJsAlert returns true to say it shows its own dialog, whose message is the page's text.
		assertTrue(shadowOf(adView).getWebChromeClient().onJsAlert(adView, PAGE, "hello", result));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("hello", shadowOf(dialog).getMessage());
		// OK is the positive button, and its listener confirms the result.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertTrue(confirmed[0]);
	}

	@Test
	public void focusedFullScreenVideoIsStarted() {
		createAdView(false);
		FrameLayout frame = new FrameLayout(activity);
		VideoView video = new VideoView(activity);
		frame.addView(video);
		layout.addView(frame);
		video.setFocusable(true);
		video.requestFocus();

		// The custom view is the frame holding the focused VideoView; the client takes the video
		// out of the frame and starts it.
		shadowOf(adView).getWebChromeClient().onShowCustomView(frame, () -> { });

		assertNull(video.getParent());
		assertEquals(ShadowVideoView.START, ((ShadowVideoView) shadowOf(video)).getCurrentVideoState());
	}

	@Test
	public void touchGivesFocus() {
		createAdView(false);
		View.OnTouchListener listener = shadowOf(adView).getOnTouchListener();
		// Robolectric's WebView cannot take focus, so the view's listener is tried on a button.
		Button touched = new Button(activity);
		touched.setFocusableInTouchMode(true);
		layout.addView(touched);
		assertFalse(touched.hasFocus());

		// onTouch returns false, so the touch still reaches normal handling, after it has
		// requested focus on the touched view.
		assertFalse(listener.onTouch(touched, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

		assertTrue(touched.hasFocus());
	}

	@Test
	public void linkOpensOutsideOnlyOnceThePageHasLoaded() {
		createAdView(false);
		// Before the first finished load WebView keeps the link, and nothing starts.
		assertFalse(client(adView).shouldOverrideUrlLoading(adView, "http://127.0.0.1/next.html"));
		assertNull(nextStartedActivity());

		finishPage(adView);
		// Afterwards the client claims the link, the open listener fires and a browser intent
		// starts.
		assertTrue(client(adView).shouldOverrideUrlLoading(adView, "http://127.0.0.1/next.html"));

		Intent intent = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/next.html", intent.getDataString());
		assertTrue(events.contains("open"));
	}

	static HttpServer startServer(final int status, final String body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			// The body length is sent up front, so the response is not chunked and the client
			// reads exactly these bytes.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}
}
