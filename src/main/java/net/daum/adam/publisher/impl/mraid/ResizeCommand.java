/*
 * Stores the given resize properties on the controller, then calls resize; exceptions are not
 * caught here.
 */
package net.daum.adam.publisher.impl.mraid;

import org.json.JSONObject;

final class ResizeCommand implements MraidCommand {
    @Override
    public void execute(JSONObject args, BaseViewController viewController) {
        viewController.setResizeProperties(args);
        viewController.resize();
    }
}
