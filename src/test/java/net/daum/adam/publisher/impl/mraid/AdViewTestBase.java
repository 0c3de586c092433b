/*
 * Robolectric base for the ad view tests: each test gets a fresh activity whose content is a
 * FrameLayout, with ScriptRecordingWebView as the WebView shadow, recording every script the view
 * runs for the tests to read through scripts(). Page events are driven by calling the view's own
 * WebViewClient directly, and posted work is run by idling the main looper. The three listeners
 * append ready, open and error entries to events, so a test can assert their order.
 */
package net.daum.adam.publisher.impl.mraid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * An MraidAdView in an Activity, with the WebView's part played through the view's own
 * WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public abstract class AdViewTestBase {

	static final String PAGE = "http://127.0.0.1/ad.html";

	Activity activity;
	FrameLayout layout;
	MraidAdView adView;
	final List<String> events = new ArrayList<String>();

	@Before
	public void setUpActivity() {
		// The script list is static, so it is cleared before every test.
		ScriptRecordingWebView.scripts.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new FrameLayout(activity);
		activity.setContentView(layout);
	}

	MraidAdView createAdView(boolean interstitial) {
		adView = new MraidAdView(activity, interstitial);
		// MRAID mode is on so that scripts reach the page; the view sits in a 320 by 50 px slot,
		// which gives resize and expand a parent and a default size.
		adView.setMraidMode(true);
		adView.setOnReadyListener(() -> events.add("ready"));
		adView.setOnOpenListener(() -> events.add("open"));
		adView.setOnErrorListener((message, action) -> events.add("error " + message + " " + action));
		layout.addView(adView, new FrameLayout.LayoutParams(320, 50));
		return adView;
	}

	/** Loads a page into a new inline ad view, as WebView would report it. */
	MraidAdView loadAd() {
		createAdView(false);
		adView.loadContent(PAGE, "<html><body>ad</body></html>");
		finishPage(adView);
		// Drops the load-time scripts, so tests see only what their own commands send.
		ScriptRecordingWebView.scripts.clear();
		return adView;
	}

	static void finishPage(MraidWebView view) {
		// Started and then finished, as WebView reports a load; idling runs whatever the client
		// posted.
		client(view).onPageStarted(view, PAGE, null);
		client(view).onPageFinished(view, PAGE);
		idle();
	}

	static WebViewClient client(MraidWebView view) {
		return shadowOf(view).getWebViewClient();
	}

	/** An mraid: link clicked in the page. */
	void mraid(String link) {
		assertTrue(client(adView).shouldOverrideUrlLoading(adView, "mraid://" + link));
		idle();
	}

	/** The Back key as the real WebView passes it on to the view's key listener. */
	static boolean pressBack(View view) {
		// View has no getter for its key listener, so the private field is read by reflection.
		View.OnKeyListener listener = ReflectionHelpers.getField(
				ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
		return listener.onKey(view, KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Waits for a background thread's work to reach the main thread. */
	static void awaitMain(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times with 20 ms waits, about 10 s, and returns without failing; the
		// caller's assertions then show the timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> scripts() {
		return ScriptRecordingWebView.scripts;
	}

	static Intent nextStartedActivity() {
		// Each call takes the next recorded started intent, or null when none is left.
		Application application = RuntimeEnvironment.getApplication();
		return shadowOf(application).getNextStartedActivity();
	}
}
