/*
 * A WebView shadow that appends every script evaluated on any WebView to one static list, then
 * hands the script to Robolectric's own handling.
 */
package net.daum.adam.publisher.impl.mraid;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView keeps only the last script; this one keeps every script sent to a page.
 */
@Implements(WebView.class)
public class ScriptRecordingWebView extends ShadowWebView {

	/**
	 * The list is static and shared by every WebView, so readers must clear it between steps.
	 */
	static final List<String> scripts = new ArrayList<String>();

	@Implementation
	@Override
	protected void evaluateJavascript(String script, ValueCallback<String> callback) {
		// The script is recorded before delegating, so the base shadow still tracks it as usual.
		scripts.add(script);
		super.evaluateJavascript(script, callback);
	}
}
