/*
 * Gives the touched view focus on press or release when it lacks it; returning false lets the view
 * still handle the touch itself.
 */
package net.daum.adam.publisher.impl.mraid;

import android.view.MotionEvent;
import android.view.View;

class TouchFocusListener implements View.OnTouchListener {

	final MraidWebView adView;

	TouchFocusListener(MraidWebView adView) {
		this.adView = adView;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!view.hasFocus()) {
				view.requestFocus();
			}
			break;
		}
		return false;
	}
}
