/*
 * Controller for MRAID ad views that adds phone-dial and SMS launching, and that pushes app
 * properties into the page's bridge before base initialization. makeCall and sendSms both call the
 * ad view's open listener before starting the external app. Problems are reported back to the ad
 * through reportError or shown as toasts. Ad views it creates have MRAID mode switched on, so
 * their scripts reach the page.
 */
package net.daum.adam.publisher.impl.mraid;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import net.daum.adam.common.util.IntentUtils;
import net.daum.adam.publisher.impl.AdLog;

import org.json.JSONObject;

class MraidViewController extends BaseViewController {

    private final static String TAG = MraidViewController.class.getSimpleName();

    public MraidViewController(MraidAdView adView, PlacementType placementType) {
        super(adView, placementType);
    }

    @Override
    protected MraidWebView createAdView(Context context) {
        // Without MRAID mode on, executeJavascript on this view would drop every script.
        MraidAdView adView = new MraidAdView(context);
        adView.setMraidMode(true);
        return adView;
    }

    public MraidAdView getMraidAdView() {
        // The cast throws ClassCastException if the base controller holds any other MraidWebView
        // type.
        return (MraidAdView) super.getAdView();
    }

    public void makeCall(String url) {

        // A null URL is only reported, with Korean error text; the open listener is not called.
        if (url == null) {
        	reportError("올바른 전화번호가 아닙니다.","mraid.makeCall()");
        	return;
        }

        // The open listener is notified before the dialer launches, whether or not the launch
        // later succeeds.
        if(getMraidAdView().getOnOpenListener() != null ) {
			getMraidAdView().getOnOpenListener().onOpen();
		}

		Intent intent;
		try {
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The dial intent is wrapped in an immutable PendingIntent with request code 0 and
			// sent at once; a cancelled PendingIntent is only logged.
			PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0,
																	intent, PendingIntent.FLAG_IMMUTABLE);
			try {
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				AdLog.debug(TAG, e.toString());
			}

		} catch (ActivityNotFoundException e) {
			// ActivityNotFoundException gets its own message and any other Throwable a general
			// one, both tagged mraid.makeCall().
			reportError("전화 기능이 지원되지 않습니다.","mraid.makeCall()");
		} catch (Throwable t) {
			reportError("전화 기능을 사용할 수 없습니다.","mraid.makeCall()");
        }
    }

    public void sendSms(JSONObject args) {
        // If IntentUtils reports the fixed smsto: probe as unavailable, a toast is shown and
        // nothing is launched.
        if(!IntentUtils.isIntentAvailable(getContext(), "smsto:+82xxxxxxxx")) {
            Toast.makeText(getContext(), "This device cannot handle SMS data.",
            					Toast.LENGTH_SHORT).show();
            return;
        }

        // At least one of body or recipient is required; a missing one is passed as an empty
        // string by optString.
        if(!args.has("body") && !args.has("recipient")) {
            Toast.makeText(getContext(), "Need more information to launch SMS application.",
            					Toast.LENGTH_SHORT).show();
            return;
        }

        if(getMraidAdView().getOnOpenListener() != null ) {
			getMraidAdView().getOnOpenListener().onOpen();
		}

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("address", args.optString("recipient"));
            intent.putExtra("sms_body", args.optString("body"));
            intent.setType("vnd.android-dir/mms-sms");
            // NEW_TASK allows starting the activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Launch failures are caught here without a report to the ad.
            getContext().startActivity(intent);

        } catch (ActivityNotFoundException e) {
        	 /*
        	  * No Activity found to handle Intent.
        	  */
        } catch (Exception e) {
        }
    }

    public void setAdamProperties() {
        getMraidAdView().executeJavascript(
                "window.mraidbridge.setAdamProperties({'isApp':true, 'sdkType':'AA','sdkVersion':'2.3.3'});");
    }

    @Override
    public void initialize() {
		// Properties reach the page before the base initialization runs.
		setAdamProperties();
		super.initialize();
	}

    @Override
    public MraidWebView getAdView() {
		return getMraidAdView();
	}
}
