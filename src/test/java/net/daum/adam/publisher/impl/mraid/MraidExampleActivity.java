/*
 * An activity that puts an MRAID-mode ad view across the top of its screen, 50 dp tall. The three
 * listeners write ready, open and error events to the log under TAG. It reads the sample page from
 * the classpath and loads it against BASE_URL. The page text stays in a field so a runner can find
 * its links.
 */
package net.daum.adam.publisher.impl.mraid;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Example: an app's screen with an MRAID ad at its top, showing the sample ad page. It uses the
 * library's public surface only.
 */
public class MraidExampleActivity extends Activity {

	static final String TAG = "MraidExample";
	/**
	 * This is the same base URL that the runner passes to the page-start and page-finish
	 * callbacks.
	 */
	static final String BASE_URL = "http://127.0.0.1/";

	MraidAdView adView;
	String page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adView = new MraidAdView(this);
		adView.setMraidMode(true);
		adView.setOnReadyListener(() -> Log.d(TAG, "ad ready"));
		adView.setOnOpenListener(() -> Log.d(TAG, "ad opened something"));
		adView.setOnErrorListener((message, action) -> Log.d(TAG, "ad error: " + message + " (" + action + ")"));

		FrameLayout layout = new FrameLayout(this);
		// Converts 50 dp to pixels; at density 2 this gives 100.
		int height = Math.round(50 * getResources().getDisplayMetrics().density);
		layout.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		setContentView(layout);

		// The page is read from the classpath root as UTF-8. A read failure is rethrown unchecked,
		// so onCreate fails.
		try (InputStream in = getClass().getResourceAsStream("/mraid-sample.html")) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		adView.loadContent(BASE_URL, page);
	}
}
