/*
 * Handles key events for an ad view: when the controller's ad view is expanded or resized, the
 * back key stops an unfinished page load and closes the controller. Back key events, and any event
 * with a null view, are reported as consumed; other keys pass on.
 */
package net.daum.adam.publisher.impl.mraid;

import android.view.KeyEvent;
import android.view.View;

import net.daum.adam.common.report.CrashReporter;

class BackKeyListener implements View.OnKeyListener {
	
	final BaseViewController controller;
	/**
	 * Holds the last MraidWebView that delivered a key event and keeps it across calls.
	 */
	MraidWebView adView = null;
	
	BackKeyListener(BaseViewController controller) {
		this.controller = controller;
	}
	
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) { 
        boolean isConsumed = true;
        
        if (view == null) {
        	return isConsumed;
        }
        
        if (view instanceof MraidWebView) {
        	adView = (MraidWebView) view;
        }
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	try {
        		if( controller.getAdView().getViewController().getViewState().isExpanded() 
        				|| controller.getAdView().getViewController().getViewState().isResized() ){
        			// Progress below 100 means the page is still loading, so loading is stopped
        			// before closing.
        			if( adView.getProgress() != 100){
        				adView.stopLoading();
        			}
        			controller.close();
                }
			} catch (Exception e) {
				// Failures in the state checks or close are reported, and the key still counts as
				// consumed.
				CrashReporter.getInstance().report(e);
			}
        } else {
        	isConsumed = false;
        }
      return isConsumed;
    }
  }
