/*
 * Applies the useCustomClose argument to the controller. Unlike SetExpandPropertiesCommand, a
 * missing or non-boolean value is reported back as a useCustomClose error; the strings true and
 * false are accepted.
 */
package net.daum.adam.publisher.impl.mraid;

import net.daum.adam.publisher.impl.AdLog;

import org.json.JSONObject;

final class UseCustomCloseCommand implements MraidCommand {
    @Override
    public void execute(JSONObject args, BaseViewController viewController) {
    	AdLog.debug(MraidCommandDispatcher.TAG, "[usecustomclose]");
        try {
            boolean useCustomClose = args.getBoolean("useCustomClose");
            viewController.setUseCustomClose(useCustomClose);
        } catch (Exception e) {
            viewController.reportError(e.getMessage(), "useCustomClose");
        }
    }
}
