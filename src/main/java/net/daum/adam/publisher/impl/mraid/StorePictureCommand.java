/*
 * Copies every argument into a Bundle as a string, then asks the controller to store the picture
 * found at the uri entry if that URL is valid; otherwise it reports an error.
 */
package net.daum.adam.publisher.impl.mraid;

import android.os.Bundle;
import android.webkit.URLUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class StorePictureCommand implements MraidCommand {
    @Override
    public void execute(JSONObject args,
            BaseViewController viewController) {
        try {
            Bundle info = new Bundle();
            Iterator<String> infoKeys = args.keys();
            while (infoKeys.hasNext()) {
                String name = infoKeys.next();
                // getString turns values that are not strings into text, so every key reaches the
                // Bundle as a string.
                String value = args.getString(name);
                info.putString(name, value);
            }

            String url = info.getString("uri");
            // A missing uri, or one URLUtil rejects, is reported as Invalid picture url; otherwise
            // the full Bundle, uri included, goes to storePicture.
            if (url != null && URLUtil.isValidUrl(url)) {
                viewController.storePicture(url, info);
            } else {
                viewController.reportError("Invalid picture url", "storePicture");
            }
        } catch (JSONException e) {
            viewController.reportError(e.getMessage(), "storePicture");
        }
    }
}
