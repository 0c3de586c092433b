/*
 * Stores orientation properties, then at once calls updateOrientation with true; exceptions are
 * not caught here.
 */
package net.daum.adam.publisher.impl.mraid;

import net.daum.adam.publisher.impl.AdLog;

import org.json.JSONObject;

final class SetOrientationPropertiesCommand implements MraidCommand {
    @Override
    public void execute(JSONObject args, BaseViewController viewController) {
    	AdLog.debug(MraidCommandDispatcher.TAG, "[setOrientationProperties]");
        viewController.setOrientationProperties(args);
        viewController.updateOrientation(true);
    }
}
