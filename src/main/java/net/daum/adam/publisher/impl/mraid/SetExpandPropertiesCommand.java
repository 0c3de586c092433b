/*
 * Stores expand properties on the controller and, when a useCustomClose entry is present, also
 * applies that flag.
 */
package net.daum.adam.publisher.impl.mraid;

import net.daum.adam.publisher.impl.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

final class SetExpandPropertiesCommand implements MraidCommand {
    @Override
    public void execute(JSONObject args, BaseViewController viewController) {
    	AdLog.debug(MraidCommandDispatcher.TAG, "[setExpandProperties]");
    	viewController.setExpandProperties(args);
    	try {
		    // getBoolean also accepts the strings true and false, the form in which query
		    // parameters arrive. Any other value only prints a stack trace, and the properties
		    // stored above stay set.
		    if (args.has("useCustomClose")) {
		        boolean useCustomClose = args.getBoolean("useCustomClose");
		        viewController.setUseCustomClose(useCustomClose);
		    }
	    } catch (JSONException e) {
	        // no good; no custom close button
	        e.printStackTrace();
	    }
    }
}
