/*
 * One ad command, run with its parsed arguments and the target controller.
 */
package net.daum.adam.publisher.impl.mraid;

import org.json.JSONObject;

public interface MraidCommand {
    public void execute(JSONObject json, BaseViewController viewController);
}
