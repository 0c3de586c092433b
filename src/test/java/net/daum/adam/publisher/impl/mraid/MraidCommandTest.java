/*
 * Checks how the ad view handles MRAID commands. Each test loads an ad and sends commands as
 * query-style strings. It then asserts the controller's view state, the ad's parent and layout
 * params, and the scripts sent back to the page. scripts() holds those scripts in order, so tests
 * compare the whole list or read its first or last entry. Back presses and close calls take an
 * expanded or resized ad back to DEFAULT with its 320-pixel width restored.
 */
package net.daum.adam.publisher.impl.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Command dispatch and the commands that change the ad's state, size and orientation.
 */
public class MraidCommandTest extends AdViewTestBase {

	@Test
	public void commandsRunAndCompleteAndUnknownOnesAreReported() {
		// Close from the loaded state ends in HIDDEN rather than DEFAULT. The expected list begins
		// with close's scripts, so the open step adds nothing to it.
		loadAd();
		mraid("open?url=http://127.0.0.1/a b");
		mraid("close");
		mraid("fly?to=moon");

		assertEquals(MraidViewState.HIDDEN, adView.getViewController().getViewState());
		// An unknown command gets an error event naming it, and then still gets
		// nativeCallComplete, just as close does.
		assertEquals(Arrays.asList(
				"window.mraidbridge.fireChangeEvent({state:'hidden'});",
				"window.mraidbridge.nativeCallComplete(\"close\");",
				"window.mraidbridge.fireErrorEvent(\"Unsupported Command\", \"fly\");",
				"window.mraidbridge.nativeCallComplete(\"fly\");"), scripts());
	}

	@Test
	public void expandShowsTheAdFullScreenUntilBackClosesIt() {
		loadAd();
		mraid("expand");

		assertEquals(MraidViewState.EXPANDED, adView.getViewController().getViewState());
		// A plain expand moves the ad out of the test layout into a new full-size parent. That
		// parent's second child is a button carrying the label asserted below.
		ViewGroup container = (ViewGroup) adView.getParent();
		assertNotSame(layout, container);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, adView.getLayoutParams().width);
		assertEquals("닫기", ((Button) container.getChildAt(1)).getText().toString());

		// Back must report that it was handled. It then returns the ad to the layout at width 320
		// and detaches the expansion parent.
		assertTrue(pressBack(adView));

		assertEquals(MraidViewState.DEFAULT, adView.getViewController().getViewState());
		assertSame(layout, adView.getParent());
		assertEquals(320, adView.getLayoutParams().width);
		assertEquals(null, container.getParent());
		assertEquals("window.mraidbridge.fireChangeEvent({state:'default'});", scripts().get(scripts().size() - 1));
	}

	@Test
	public void expandWithUrlOpensThePageInANewViewThatClosesTheExpansion() {
		loadAd();
		// Custom close is switched on before the expand, so the expanded view is built with that
		// setting.
		mraid("useCustomClose?useCustomClose=true");
		// The URL arrives percent-encoded, and the new view loads it decoded.
		mraid("expand?url=http%3A%2F%2F127.0.0.1%2Fexpanded.html");

		assertEquals(MraidViewState.EXPANDED, adView.getViewController().getViewState());
		// With a URL, the original ad stays in its layout. The new MRAID view sits alone in a
		// container added as the content view's second child.
		assertSame(layout, adView.getParent());
		ViewGroup container = (ViewGroup) layout.getRootView().findViewById(android.R.id.content);
		ViewGroup expansion = (ViewGroup) container.getChildAt(1);
		assertEquals(1, expansion.getChildCount());
		MraidAdView expanded = (MraidAdView) expansion.getChildAt(0);
		assertTrue(expanded.isMraidMode());
		assertTrue(expanded.getViewController().getExpandMode().isEnabled());
		assertEquals("http://127.0.0.1/expanded.html", shadowOf(expanded).getLastLoadedUrl());

		// Starting the page shows a progress dialog, and cancelling it closes the whole expansion
		// once the looper has run.
		client(expanded).onPageStarted(expanded, "http://127.0.0.1/expanded.html", null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		progress.cancel();
		idle();

		assertEquals(MraidViewState.DEFAULT, adView.getViewController().getViewState());
		assertEquals(1, container.getChildCount());
		assertTrue(shadowOf(expanded).wasDestroyCalled());

		// A later close from the destroyed view leaves the original ad in DEFAULT.
		expanded.getViewController().close();
		assertEquals(MraidViewState.DEFAULT, adView.getViewController().getViewState());
	}

	@Test
	public void resizeTakesSizeAndOffsetInDpUntilClosed() {
		loadAd();
		float density = activity.getResources().getDisplayMetrics().density;
		// Setting resize properties alone does not change the state; only resize applies them.
		mraid("setResizeProperties?width=100&height=80&offsetX=10&offsetY=20");
		assertEquals(MraidViewState.DEFAULT, adView.getViewController().getViewState());
		mraid("resize");

		assertEquals(MraidViewState.RESIZED, adView.getViewController().getViewState());
		// Sizes and offsets are in dp and are scaled by density. At density 2, for example, the ad
		// would become 200 by 160 pixels, shifted by 20 and 40.
		assertEquals(Math.round(100 * density), adView.getLayoutParams().width);
		assertEquals(Math.round(80 * density), adView.getLayoutParams().height);
		assertEquals(10 * density, adView.getTranslationX(), 0.01);
		assertEquals(20 * density, adView.getTranslationY(), 0.01);

		pressBack(adView);

		assertEquals(MraidViewState.DEFAULT, adView.getViewController().getViewState());
		assertEquals(320, adView.getLayoutParams().width);
		assertEquals(50, adView.getLayoutParams().height);
		assertEquals(0, adView.getTranslationX(), 0.01);
	}

	@Test
	public void resizeWithoutSizeIsReported() {
		loadAd();
		// Resize with only an offset fails before any change. Only the prefix of the error script
		// and its action argument are checked, not the message.
		mraid("resize?offsetX=10");

		assertEquals(MraidViewState.DEFAULT, adView.getViewController().getViewState());
		assertEquals(320, adView.getLayoutParams().width);
		assertTrue(scripts().get(0), scripts().get(0).startsWith("window.mraidbridge.fireErrorEvent("));
		assertTrue(scripts().get(0).endsWith(", \"resize\");"));
	}

	@Test
	public void orientationPropertiesSetTheActivityUntilClose() {
		loadAd();
		// Records the activity's own orientation so the test can check that close restores it.
		int own = activity.getRequestedOrientation();
		// Disallowing orientation change with no forced orientation locks the current orientation,
		// while a forced landscape overrides it.
		mraid("setOrientationProperties?allowOrientationChange=false&forceOrientation=none");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());

		mraid("setOrientationProperties?forceOrientation=landscape");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		mraid("close");
		assertEquals(own, activity.getRequestedOrientation());
	}
}
