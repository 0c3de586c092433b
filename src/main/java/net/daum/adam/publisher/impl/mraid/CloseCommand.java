/*
 * Handles the close command by asking the controller to close; arguments are ignored.
 */
package net.daum.adam.publisher.impl.mraid;

import org.json.JSONObject;

final class CloseCommand implements MraidCommand {
    @Override
    public void execute(JSONObject args, BaseViewController viewController) {
        viewController.close();
    }
}
