/*
 * Ad web view that turns mraid: command URIs into JSON arguments and dispatches them to its
 * MraidViewController. It forwards JavaScript to the page only while MRAID mode is on.
 * createViewController gives the controller an interstitial or inline placement, according to the
 * flag passed in.
 */
package net.daum.adam.publisher.impl.mraid;

import android.content.Context;

import java.net.URI;
import java.util.List;

import net.daum.adam.publisher.impl.AdLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 광고가 Mraid 태그를 통해서 구동되는지 확인용.
 */
public class MraidAdView extends MraidWebView {

    static final String TAG = MraidAdView.class.getSimpleName();

    /**
     * Starts false, so scripts are dropped until setMraidMode(true) is called, as
     * MraidViewController.createAdView does for the views it creates.
     */
    private boolean mraidMode = false;

    public MraidAdView(Context context) {
        this(context, false);
    }

    public MraidAdView(Context context, boolean isInterstitial) {
        super(context, isInterstitial);
    }

    @Override
    public void executeJavascript(String script) {
        try{
            if(isMraidMode()) {
            	super.executeJavascript(script);
            }
        }catch (Exception e ) {
            AdLog.debug(TAG,e.toString());
        }
    }


    @Override
    protected void handleUri(URI uri) {

        String command = uri.getHost();
        List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
        JSONObject args = new JSONObject();
        try {
            for (NameValuePair kv : params) {
                args.put(kv.getName(), kv.getValue());
            }
        } catch (JSONException e) {
            // ok to fail silently; happens only if there are problems with the
            // uri
        }

        // A URI without a host dispatches nothing.
        if (command != null) {
            MraidCommandDispatcher.dispatch(command, args, getViewController());
        }
    }


	@Override
	protected void createViewController(boolean isInterstitial) {
		viewController = new MraidViewController(this,
				isInterstitial ? PlacementType.INTERSTITIAL : PlacementType.INLINE);
	}

    public boolean isMraidMode(){
        return mraidMode;
    }

    @Override
    public void destroy(){
        super.destroy();
    }

    @Override
    protected MraidViewController getViewController() {
        return (MraidViewController)viewController;
    }

    public void setMraidMode(boolean mraidMode) {
        this.mraidMode = mraidMode;
    }
}
