/*
 * Keeps the MRAID state of one ad view and changes it when the page asks. expand moves the ad
 * view, or a new view for a URL, into a black full-screen container over the activity; resize
 * changes the view's layout size and offset in place; close undoes whichever of these applies.
 * Every state change reaches the page as a change event through injectJavascript, which always
 * runs the script on the main thread. The set*Properties methods only merge values into JSON
 * objects that expand, resize and updateOrientation read later, so the page must send them before
 * those calls.
 */
package net.daum.adam.publisher.impl.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.OffsetDateTime;
import java.util.Iterator;
import java.util.Locale;

import net.daum.adam.publisher.impl.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries out the MRAID commands on the ad view: its state, expand, resize, close, orientation
 * and the device actions, and sends their results to the page's window.mraidbridge.
 */
public abstract class BaseViewController {

	private static final String TAG = BaseViewController.class.getSimpleName();

	private final MraidWebView adView;
	private final PlacementType placementType;
	/**
	 * Starts in LOADING and changes only through setViewState, except for initialize's first move
	 * to DEFAULT.
	 */
	private MraidViewState viewState = MraidViewState.LOADING;
	/**
	 * Package-private so that an opening controller can set ENABLED on the view its expand
	 * creates.
	 */
	ExpandMode expandMode = ExpandMode.DISABLED;
	/** For the view of a two-part expand: the controller whose expand opened it. */
	BaseViewController openerController;

	/**
	 * Hold whatever keys the page sent, merged over earlier calls; expand removes url after
	 * reading it.
	 */
	private final JSONObject expandProperties = new JSONObject();
	private final JSONObject resizeProperties = new JSONObject();
	private final JSONObject orientationProperties = new JSONObject();
	private boolean useCustomClose = false;

	/**
	 * Set only while expanded; defaultParent, defaultIndex and defaultParams record where the ad
	 * view sat, so close can put it back at the same position with the same params.
	 */
	private FrameLayout expandContainer;
	private MraidWebView expandedView;
	private ViewGroup defaultParent;
	private int defaultIndex;
	private ViewGroup.LayoutParams defaultParams;
	/**
	 * Layout size from before the first resize; repeated resizes keep it, so restoreSize always
	 * returns to the size the view had in DEFAULT.
	 */
	private int defaultWidth;
	private int defaultHeight;
	/**
	 * The activity's requested orientation from before updateOrientation(true) first changed it;
	 * null means there is nothing to give back.
	 */
	private Integer defaultOrientation;

	public BaseViewController(MraidWebView adView, PlacementType placementType) {
		this.adView = adView;
		this.placementType = placementType;
	}

	protected abstract MraidWebView createAdView(Context context);

	public MraidWebView getAdView() {
		return adView;
	}

	public Context getContext() {
		return adView.getContext();
	}

	public PlacementType getPlacementType() {
		return placementType;
	}

	public MraidViewState getViewState() {
		return viewState;
	}

	public ExpandMode getExpandMode() {
		return expandMode;
	}

	public void initialize() {
		// Only a state that the switch map gives as case 1 moves to DEFAULT, followed by a change
		// event carrying the lowercased placement, e.g. 'inline', and then the ready event; any
		// other state is left as it is. viewState is set directly here, so setViewState's second
		// change event is not sent.
		switch (LoadStateSwitchMap.viewStateCases[viewState.ordinal()]) {
		case 1:
			viewState = MraidViewState.DEFAULT;
			injectJavascript("window.mraidbridge.fireChangeEvent({state:'default', placementType:'"
					+ placementType.name().toLowerCase(Locale.US) + "'});");
			injectJavascript("window.mraidbridge.fireReadyEvent();");
			break;
		default:
			break;
		}
	}

	public void setExpandProperties(JSONObject args) {
		store(args, expandProperties);
	}

	public void setResizeProperties(JSONObject args) {
		store(args, resizeProperties);
	}

	public void setOrientationProperties(JSONObject args) {
		store(args, orientationProperties);
	}

	public void setUseCustomClose(boolean useCustomClose) {
		this.useCustomClose = useCustomClose;
	}

	/**
	 * Without a url the ad view itself is shown full screen; with one, a new ad view loads that
	 * page full screen.
	 */
	public void expand() throws JSONException {
		// Allowed only from DEFAULT or RESIZED; in any other state the page gets an error event
		// and nothing changes.
		if (viewState != MraidViewState.DEFAULT && !viewState.isResized()) {
			reportError("Cannot expand in state " + viewState, "expand");
			return;
		}
		// A resized view first gets back its default size and offset, so the expanded layout and a
		// later restore both start from the default geometry.
		restoreSize();
		// remove rather than get, so each url serves one expand; a later expand without a new url
		// shows the ad view itself.
		Object url = expandProperties.remove("url");
		MraidWebView shownView = adView;
		if (url == null) {
			// The ad view is detached because a view can have only one parent; its parent, index
			// and params are saved first for close to re-add it.
			defaultParent = (ViewGroup) adView.getParent();
			defaultIndex = defaultParent.indexOfChild(adView);
			defaultParams = adView.getLayoutParams();
			defaultParent.removeView(adView);
		} else {
			// The new view's controller gets ENABLED and a link back to this one, so its close
			// goes through this controller, while this ad view stays where it is.
			expandedView = createAdView(getContext());
			expandedView.getViewController().expandMode = ExpandMode.ENABLED;
			expandedView.getViewController().openerController = this;
			expandedView.loadUrl(url.toString());
			shownView = expandedView;
		}
		expandContainer = new FrameLayout(getContext());
		expandContainer.setBackgroundColor(Color.BLACK);
		expandContainer.addView(shownView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Without custom close, a native button sits at the top right over the content and calls
		// close when clicked.
		if (!useCustomClose) {
			Button closeButton = new Button(getContext());
			closeButton.setText("닫기");
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					close();
				}
			});
			expandContainer.addView(closeButton, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
		}
		// The shown view gets a BackKeyListener bound to this controller and takes focus so it
		// receives keys; the container is then added on top of the activity's content, which
		// requires the context to be an Activity.
		shownView.setOnKeyListener(new BackKeyListener(this));
		shownView.requestFocus();
		((Activity) getContext()).addContentView(expandContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setViewState(MraidViewState.EXPANDED);
	}

	/**
	 * Gives the ad view the size (dp) and offset of the resize properties where it is.
	 */
	public void resize() {
		// Same states as expand, so a resized view can be resized again.
		if (viewState != MraidViewState.DEFAULT && !viewState.isResized()) {
			reportError("Cannot resize in state " + viewState, "resize");
			return;
		}
		try {
			// Properties are in dp, e.g. width 300 at density 2.0 gives 600 px, rounded to the
			// nearest pixel. A missing width or height throws before anything changes, and the
			// page gets the message as a resize error.
			float density = getContext().getResources().getDisplayMetrics().density;
			int width = Math.round(resizeProperties.getInt("width") * density);
			int height = Math.round(resizeProperties.getInt("height") * density);
			ViewGroup.LayoutParams params = adView.getLayoutParams();
			// Only a resize from DEFAULT saves the size; otherwise a second resize would save the
			// resized size as the default.
			if (!viewState.isResized()) {
				defaultWidth = params.width;
				defaultHeight = params.height;
			}
			params.width = width;
			params.height = height;
			adView.setLayoutParams(params);
			// Offsets move the view by translation only, so the layout around it does not shift;
			// missing offsets count as 0.
			adView.setTranslationX(resizeProperties.optInt("offsetX") * density);
			adView.setTranslationY(resizeProperties.optInt("offsetY") * density);
			adView.setOnKeyListener(new BackKeyListener(this));
			setViewState(MraidViewState.RESIZED);
		} catch (JSONException e) {
			reportError(e.getMessage(), "resize");
		}
	}

	/**
	 * Expanded or resized goes back to default in place; default goes to hidden. The view of a
	 * two-part expand closes the expansion that opened it, while that is still shown.
	 */
	public void close() {
		// In the second view of a two-part expand no state of its own changes: it closes the
		// opener only while the opener still shows this view, then returns without touching
		// orientation.
		if (expandMode.isEnabled()) {
			if (openerController.expandedView == adView) {
				openerController.close();
			}
			return;
		}
		switch (viewState) {
		// The container leaves the activity and is emptied; a URL view is destroyed, otherwise the
		// ad view goes back into its saved parent at the saved index.
		case EXPANDED:
			((ViewGroup) expandContainer.getParent()).removeView(expandContainer);
			expandContainer.removeAllViews();
			expandContainer = null;
			if (expandedView != null) {
				expandedView.destroy();
				expandedView = null;
			} else {
				defaultParent.addView(adView, defaultIndex, defaultParams);
			}
			adView.setOnKeyListener(null);
			setViewState(MraidViewState.DEFAULT);
			break;
		case RESIZED:
			// restoreSize still sees RESIZED here, because the state changes only after it.
			restoreSize();
			adView.setOnKeyListener(null);
			setViewState(MraidViewState.DEFAULT);
			break;
		// From LOADING or DEFAULT close hides the view; from HIDDEN nothing changes.
		case LOADING:
		case DEFAULT:
			adView.setVisibility(View.GONE);
			setViewState(MraidViewState.HIDDEN);
			break;
		default:
			break;
		}
		// Runs after every close of this controller, including from HIDDEN, and gives back the
		// activity's own orientation if one was saved.
		updateOrientation(false);
	}

	private void restoreSize() {
		// Does nothing unless the view is currently RESIZED, which lets expand call it from
		// DEFAULT as well.
		if (viewState.isResized()) {
			ViewGroup.LayoutParams params = adView.getLayoutParams();
			params.width = defaultWidth;
			params.height = defaultHeight;
			adView.setLayoutParams(params);
			adView.setTranslationX(0);
			adView.setTranslationY(0);
		}
	}

	/**
	 * Applies allowOrientationChange and forceOrientation to the hosting Activity, or gives it
	 * back its own orientation.
	 */
	public void updateOrientation(boolean apply) {
		// With a context that is not an Activity there is no orientation to set.
		if (!(getContext() instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) getContext();
		if (!apply) {
			if (defaultOrientation != null) {
				activity.setRequestedOrientation(defaultOrientation);
				defaultOrientation = null;
			}
			return;
		}
		// Saved only the first time, so repeated applies never save an orientation this method set
		// itself.
		if (defaultOrientation == null) {
			defaultOrientation = activity.getRequestedOrientation();
		}
		// forceOrientation wins over allowOrientationChange; e.g. forceOrientation 'none' with
		// allowOrientationChange false locks the current orientation, and with neither key the
		// saved orientation is requested again unchanged.
		String forceOrientation = orientationProperties.optString("forceOrientation", "none");
		int orientation = defaultOrientation;
		if ("portrait".equals(forceOrientation)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if ("landscape".equals(forceOrientation)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (!orientationProperties.optBoolean("allowOrientationChange", true)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
		}
		activity.setRequestedOrientation(orientation);
	}

	public void open(String url) {
		// The app's open listener, if set, is told before the browser activity starts in a new
		// task.
		if (adView.getOnOpenListener() != null) {
			adView.getOnOpenListener().onOpen();
		}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void playVideo(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(uri), "video/*");
		startActivity(intent);
	}

	/**
	 * Opens the calendar's insert screen; start and end are ISO-8601 date-times with an offset.
	 */
	public void createCalendarEvent(JSONObject args) throws JSONException {
		// summary, description and location become empty strings when missing. start is required,
		// and a missing or unparseable start throws before any activity starts; end is optional.
		// E.g. a start of 10:00+09:00 becomes the epoch milliseconds of 01:00 UTC.
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.Events.TITLE, args.optString("summary"));
		intent.putExtra(CalendarContract.Events.DESCRIPTION, args.optString("description"));
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, args.optString("location"));
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
				OffsetDateTime.parse(args.getString("start")).toInstant().toEpochMilli());
		if (args.has("end")) {
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
					OffsetDateTime.parse(args.getString("end")).toInstant().toEpochMilli());
		}
		startActivity(intent);
	}

	/**
	 * Downloads the picture on a background thread and saves it in the device's Pictures.
	 */
	public void storePicture(final String url, Bundle info) {
		// The download and the file write run off the main thread; a failure of any kind reaches
		// the page through reportError, which posts its script back to the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] picture = MraidWebView.download(url);
					File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					dir.mkdirs();
					// The file takes the URL's last path segment as its name, e.g. sale.png for
					// .../sale.png, or picture_ plus the current time in ms when the URL has none;
					// a file of the same name is overwritten.
					String name = Uri.parse(url).getLastPathSegment();
					File file = new File(dir, name != null ? name : "picture_" + System.currentTimeMillis());
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(picture);
					} finally {
						out.close();
					}
					AdLog.debug(TAG, "Picture saved: " + file);
				} catch (Exception e) {
					reportError(e.getMessage(), "storePicture");
				}
			}
		}, "PictureSaver").start();
	}

	public void reportError(String message, String action) {
		// Both strings go through JSONObject.quote, so a message containing quotes still forms one
		// string literal in the script.
		AdLog.debug(TAG, "[" + action + "] " + message);
		injectJavascript("window.mraidbridge.fireErrorEvent(" + JSONObject.quote(message) + ", "
				+ JSONObject.quote(action) + ");");
	}

	public void notifyCommandComplete(String command) {
		// Tells the page that a native command finished, with the command name quoted.
		injectJavascript("window.mraidbridge.nativeCallComplete(" + JSONObject.quote(command) + ");");
	}

	/**
	 * Every state change except initialize's goes through here; the event carries only the state,
	 * e.g. {state:'resized'}.
	 */
	private void setViewState(MraidViewState state) {
		viewState = state;
		injectJavascript("window.mraidbridge.fireChangeEvent({state:'"
				+ state.name().toLowerCase(Locale.US) + "'});");
	}

	/**
	 * Script from a background thread is run on the main thread.
	 */
	private void injectJavascript(final String script) {
		// On the main thread the script runs at once; otherwise it is posted, so scripts from
		// storePicture's thread run later, in the order they were posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			getAdView().executeJavascript(script);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					getAdView().executeJavascript(script);
				}
			});
		}
	}

	private void startActivity(Intent intent) {
		// NEW_TASK lets the activity start from any context, not only from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	/**
	 * Copies each key of args over properties and keeps keys that args lacks; on a JSONException,
	 * keys already copied stay, the rest are dropped, and the error is logged without reaching the
	 * page.
	 */
	private static void store(JSONObject args, JSONObject properties) {
		try {
			Iterator<String> keys = args.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				properties.put(key, args.get(key));
			}
		} catch (JSONException e) {
			AdLog.debug(TAG, e.toString(), e);
		}
	}
}
