package net.daum.adam.publisher.impl.mraid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Properties are applied before expanding; a JSONException from expand is dropped without a
 * report.
 */
final class ExpandCommand implements MraidCommand {
    @Override
    public void execute(JSONObject args, BaseViewController viewController) {
        viewController.setExpandProperties(args);
        try {
            viewController.expand();
        } catch (JSONException e) {
        }
    }
}
