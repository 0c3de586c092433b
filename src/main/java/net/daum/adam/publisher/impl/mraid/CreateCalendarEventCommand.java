/*
 * Passes the arguments to the controller's calendar-event creation; any exception is reported back
 * as a createCalendarEvent error.
 */
package net.daum.adam.publisher.impl.mraid;

import org.json.JSONObject;

final class CreateCalendarEventCommand implements MraidCommand {

	@Override
	public void execute(JSONObject args, BaseViewController viewController) {
		try {
			viewController.createCalendarEvent(args);
		} catch (Exception e) {
			viewController.reportError(e.getMessage(), "createCalendarEvent");
		}
	}
}
