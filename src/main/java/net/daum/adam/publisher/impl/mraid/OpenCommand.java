/*
 * Reads the url argument and asks the controller to open it; a missing url or a failure in open is
 * reported as an open error.
 */
package net.daum.adam.publisher.impl.mraid;

import org.json.JSONObject;

final class OpenCommand implements MraidCommand {
    @Override
    public void execute(JSONObject args, BaseViewController viewController) {
        try {
            String url = args.getString("url");
            viewController.open(url);
        } catch (Exception e) {
            viewController.reportError(e.getMessage(), "open");
        }
    }
}
