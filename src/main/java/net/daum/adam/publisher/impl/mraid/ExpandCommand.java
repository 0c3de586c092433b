package net.daum.adam.publisher.impl.mraid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Properties are applied before expanding; a JSONException from expand is reported to the ad.
 */
final class ExpandCommand implements MraidCommand {
    @Override
    public void execute(JSONObject args, BaseViewController viewController) {
        viewController.setExpandProperties(args);
        try {
            viewController.expand();
        } catch (JSONException e) {
            viewController.reportError(e.getMessage(), "expand");
        }
    }
}
