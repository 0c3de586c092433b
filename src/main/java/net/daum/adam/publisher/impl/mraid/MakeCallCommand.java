/*
 * Turns the number argument into a tel: URL and hands it to MraidViewController.makeCall; any
 * other controller type does nothing.
 */
package net.daum.adam.publisher.impl.mraid;

import android.text.TextUtils;

import org.json.JSONObject;

final class MakeCallCommand implements MraidCommand {
    @Override
    public void execute(JSONObject args, BaseViewController viewController) {
        try {
            // A missing key makes getString throw, and an empty number throws explicitly; both
            // reach the catch and are reported as makeCall errors. Number 12345 yields tel:12345.
            String number = args.getString("number");
            if (TextUtils.isEmpty(number)) {
                throw new Exception("There is no number to call.");
            }

            StringBuilder builder = new StringBuilder("tel:");
            builder.append(number);

            if (viewController instanceof MraidViewController) {
                ((MraidViewController) viewController).makeCall(builder.toString());
            }

        } catch (Exception e) {
            viewController.reportError(e.getMessage(), "makeCall");
        }
    }
}
