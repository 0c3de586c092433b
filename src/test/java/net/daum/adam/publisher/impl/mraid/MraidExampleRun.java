package net.daum.adam.publisher.impl.mraid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example under Robolectric, playing only the WebView's part: the page loads, then each
 * mraid: link of the sample page is clicked in turn. Run with: mvn -B -q test -Dtest=MraidExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class MraidExampleRun {

	@Test
	public void run() {
		// setup() runs onCreate, so the ad view exists and the page has been handed to it before
		// the callbacks are played.
		MraidExampleActivity activity = Robolectric.buildActivity(MraidExampleActivity.class).setup().get();
		MraidAdView adView = activity.adView;
		WebViewClient client = shadowOf(adView).getWebViewClient();

		client.onPageStarted(adView, MraidExampleActivity.BASE_URL, null);
		client.onPageFinished(adView, MraidExampleActivity.BASE_URL);
		report("page loaded", adView);

		Matcher links = Pattern.compile("href=\"(mraid://[^\"]+)\"").matcher(activity.page);
		while (links.find()) {
			// Undoes the HTML escaping of & so query parameters separate; "a=1&amp;b=2" becomes
			// "a=1&b=2".
			String link = links.group(1).replace("&amp;", "&");
			client.shouldOverrideUrlLoading(adView, link);
			report(link, adView);
		}
	}

	private static void report(String step, MraidAdView adView) {
		// Runs posted main-looper work first, so the printed state reflects the whole step.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(step + " -> state " + adView.getViewController().getViewState()
				+ ", size " + adView.getLayoutParams().width + "x" + adView.getLayoutParams().height);
		for (String script : ScriptRecordingWebView.scripts) {
			System.out.println("    to the page: " + script);
		}
		ScriptRecordingWebView.scripts.clear();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MraidExampleActivity.TAG)) {
			System.out.println("    app log: " + item.msg);
		}
		ShadowLog.clear();
		// Takes one started activity per step; any others stay queued for the next report.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started != null) {
			System.out.println("    started: " + started.getAction() + " " + started.getDataString());
		}
	}
}
