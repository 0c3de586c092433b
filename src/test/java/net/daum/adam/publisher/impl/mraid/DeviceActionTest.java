package net.daum.adam.publisher.impl.mraid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Commands that hand the ad over to the device: browser, video, calendar, pictures, phone, SMS.
 */
public class DeviceActionTest extends AdViewTestBase {

	@Test
	public void openFiresTheListenerAndOpensTheBrowser() {
		loadAd();
		// The url is percent-encoded in the link and decoded in the intent; the open listener
		// fires after ready.
		mraid("open?url=http%3A%2F%2F127.0.0.1%2Flanding.html");

		assertEquals(Arrays.asList("ready", "open"), events);
		Intent intent = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/landing.html", intent.getDataString());
		// The controller's startActivity adds this flag to every launch.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void playVideoOpensAVideoPlayer() {
		loadAd();
		mraid("playVideo?uri=http%3A%2F%2F127.0.0.1%2Fclip.mp4");

		Intent intent = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/clip.mp4", intent.getDataString());
		assertEquals("video/*", intent.getType());
	}

	@Test
	public void calendarEventOpensTheInsertScreen() {
		loadAd();
		// A + in the query decodes to a space, so Half+price becomes Half price, while the offset
		// sign is sent as %2B to stay a plus. start has no seconds and end has them; both parse,
		// and +09:00 turns 10:00 and 12:00 into 01:00 and 03:00 UTC.
		mraid("createCalendarEvent?summary=Sale&description=Half+price&location=Seoul"
				+ "&start=2026-12-24T10%3A00%2B09%3A00&end=2026-12-24T12%3A00%3A00%2B09%3A00");

		Intent intent = nextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
		assertEquals("Sale", intent.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Half price", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
		assertEquals("Seoul", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		assertEquals(OffsetDateTime.parse("2026-12-24T01:00Z").toInstant().toEpochMilli(),
				intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(OffsetDateTime.parse("2026-12-24T03:00Z").toInstant().toEpochMilli(),
				intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
	}

	@Test
	public void calendarEventWithBadStartIsReported() {
		loadAd();
		// An unparseable start stops the command before any activity starts; only the start and
		// end of the error script are checked, not its message.
		mraid("createCalendarEvent?summary=Sale&start=tomorrow");

		assertNull(nextStartedActivity());
		assertTrue(scripts().get(0).startsWith("window.mraidbridge.fireErrorEvent("));
		assertTrue(scripts().get(0).endsWith(", \"createCalendarEvent\");"));
	}

	@Test
	public void storePictureSavesTheDownloadInPictures() throws Exception {
		// The server answers every path with these bytes, so the saved file must match them
		// exactly.
		HttpServer server = MraidAdViewTest.startServer(200, "PNG picture bytes");
		try {
			loadAd();
			// The system picks the server's port, so it goes into the encoded URL; the file name
			// comes from the last path segment.
			mraid("storePicture?uri=http%3A%2F%2F127.0.0.1%3A" + server.getAddress().getPort() + "%2Fsale.png");

			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sale.png");
			// The file is written by another thread; a positive length is the signal to compare
			// the whole content.
			awaitMain(() -> file.length() > 0);
			assertArrayEquals("PNG picture bytes".getBytes("UTF-8"), Files.readAllBytes(file.toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void failedOrInvalidPictureIsReported() throws Exception {
		loadAd();
		// An unusable uri is rejected at once, before any thread starts, so the error is the first
		// script.
		mraid("storePicture?uri=not+a+url");
		assertEquals("window.mraidbridge.fireErrorEvent(\"Invalid picture url\", \"storePicture\");", scripts().get(0));

		HttpServer server = MraidAdViewTest.startServer(404, "missing");
		try {
			scripts().clear();
			// Waits for a second script and expects it to be the storePicture error from the
			// failed download.
			mraid("storePicture?uri=http%3A%2F%2F127.0.0.1%3A" + server.getAddress().getPort() + "%2Fgone.png");
			awaitMain(() -> scripts().size() > 1);
			assertTrue(scripts().get(1), scripts().get(1).endsWith(", \"storePicture\");"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void makeCallDialsTheNumber() {
		loadAd();
		// A call also counts as an open, so the open listener fires; ACTION_DIAL only fills the
		// dialer with a tel: URI.
		mraid("makeCall?number=0212345678");

		assertEquals(Arrays.asList("ready", "open"), events);
		Intent intent = nextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:0212345678", intent.getDataString());
	}

	@Test
	public void makeCallWithoutNumberIsReported() {
		loadAd();
		// An empty number gives the error event and then the command-complete event, in that
		// order, and no activity starts.
		mraid("makeCall?number=");

		assertNull(nextStartedActivity());
		assertEquals(Arrays.asList(
				"window.mraidbridge.fireErrorEvent(\"There is no number to call.\", \"makeCall\");",
				"window.mraidbridge.nativeCallComplete(\"makeCall\");"), scripts());
	}

	@Test
	public void sendSmsOpensTheSmsApp() {
		// Registers an activity for the smsto: view intent, so the SMS path finds an app to use.
		installSmsApp();
		loadAd();
		mraid("sendSMS?recipient=01012345678&body=Hello");

		Intent intent = nextStartedActivity();
		// The SMS screen is picked by the mms-sms type, with the recipient and text carried as the
		// address and sms_body extras.
		assertEquals("vnd.android-dir/mms-sms", intent.getType());
		assertEquals("01012345678", intent.getStringExtra("address"));
		assertEquals("Hello", intent.getStringExtra("sms_body"));
	}

	@Test
	public void sendSmsWithoutRecipientOrBodyShowsAToast() {
		installSmsApp();
		loadAd();
		// With neither recipient nor body the user sees a toast and no activity starts.
		mraid("sendSMS");

		assertNull(nextStartedActivity());
		assertEquals("Need more information to launch SMS application.", ShadowToast.getTextOfLatestToast());
	}

	private void installSmsApp() {
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "sms.app";
		sms.activityInfo.name = "sms.app.Compose";
		// Robolectric's package manager answers a resolve query for exactly this intent with the
		// sample app.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:+82xxxxxxxx")), sms);
	}
}
