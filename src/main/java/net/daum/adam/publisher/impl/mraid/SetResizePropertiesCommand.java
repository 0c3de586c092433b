/*
 * Stores resize properties only; unlike ResizeCommand it never calls resize.
 */
package net.daum.adam.publisher.impl.mraid;

import org.json.JSONObject;

final class SetResizePropertiesCommand implements MraidCommand {
    @Override
    public void execute(JSONObject args, BaseViewController viewController) {
        viewController.setResizeProperties(args);
    }
}
