/*
 * Forwards the arguments to MraidViewController.sendSms; other controller types do nothing, and
 * exceptions become sendSMS errors.
 */
package net.daum.adam.publisher.impl.mraid;

import org.json.JSONObject;

final class SendSmsCommand implements MraidCommand {
	@Override
	public void execute(JSONObject args, BaseViewController viewController) {
		try {
			if (viewController instanceof MraidViewController) {
				((MraidViewController) viewController).sendSms(args);
			}
		} catch (Exception e) {
			viewController.reportError(e.getMessage(), "sendSMS");
		}
	}
}
