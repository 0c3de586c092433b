/*
 * Plays the video named by the uri argument through the controller; a missing uri or a failure in
 * playVideo is reported as a playVideo error.
 */
package net.daum.adam.publisher.impl.mraid;

import org.json.JSONObject;

final class PlayVideoCommand implements MraidCommand {
    @Override
    public void execute(JSONObject args, BaseViewController viewController) {
        try {
            String videoUrl = args.getString("uri");
            viewController.playVideo(videoUrl);
        } catch (Exception e) {
            viewController.reportError(e.getMessage(), "playVideo");
        }
    }
}
