/*
 * Routes command names from the ad to handler objects held in a static table that is filled once
 * when the class loads. dispatch looks up the name, reports unknown names as Unsupported Command
 * errors and runs known handlers. In either case it then notifies the controller that the command
 * completed. A null controller ends dispatch before any lookup or notification.
 */
package net.daum.adam.publisher.impl.mraid;

import java.util.HashMap;
import java.util.Map;

import net.daum.adam.publisher.impl.AdLog;

import org.json.JSONObject;

class MraidCommandDispatcher {
    final static String TAG = MraidCommandDispatcher.class.getSimpleName();

    /**
     * Keys are exact, case-sensitive command names, and each handler is a single instance shared
     * by all dispatches.
     */
    private static final Map<String, MraidCommand> commands = new HashMap<String, MraidCommand>();

    static {
	    commands.put("close", new CloseCommand());

        // resize
        commands.put("setResizeProperties", new SetResizePropertiesCommand());
        commands.put("resize",              new ResizeCommand());

        // expand
        commands.put("expand",                 new ExpandCommand());
        commands.put("setOrientationProperties", new SetOrientationPropertiesCommand());
        commands.put("setExpandProperties",    new SetExpandPropertiesCommand());
        commands.put("useCustomClose",         new UseCustomCloseCommand());
        commands.put("open",                 new OpenCommand());

        // playVideo
        commands.put("playVideo",           new PlayVideoCommand());

        // createCalendarEvent
        commands.put("createCalendarEvent",new CreateCalendarEventCommand());

        // Download/Save pictures
        commands.put("storePicture",        new StorePictureCommand());

        // phone and SMS
        commands.put("makeCall",            new MakeCallCommand());
        commands.put("sendSMS",             new SendSmsCommand());
    }

    public static void dispatch(String command, JSONObject args,
            BaseViewController controller) {

        if (controller == null) {
        	AdLog.debug(TAG, "Cannot execute command. `viewController` doesn't exists.");
            return;
        }

        MraidCommand commandHandler = commands.get(command);
        if (commandHandler == null) {
        	controller.reportError("Unsupported Command", command);
        } else {
        	commandHandler.execute(args, controller);
        }

        // Completion is signalled both for unsupported commands and for handlers that return
        // normally, including those that reported their own error.
        controller.notifyCommandComplete(command);
    }
}
