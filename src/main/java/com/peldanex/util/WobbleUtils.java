/*
 * Starts playback of a YouTube video from an activity by one of three routes. It uses the
 * standalone YouTube player when the YouTube app is installed, an in-app activity if that fails,
 * and a browser tab otherwise, with an alert when offline.
 */
package com.peldanex.util;

import android.content.Intent;

import com.peldanex.R;
import com.peldanex.ui.activities.AppBaseActivity;
import com.peldanex.youtube.YoutubeActivity;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

public class WobbleUtils {
    public static void playVideo(final AppBaseActivity activity,
                                 final String videoId) {
        // The connectivity check comes first, so without a connected network nothing is launched
        // and only the activity's network error alert appears.
        if (Utils.hasInternetAccess()) {
            if (Utils.isYoutubeInstalled(activity)) {
                // If building or starting the player intent throws, playback falls back to the in-app
                // YoutubeActivity, which receives the id under "video_url_key".
                try {
                    // try to open the youtube player with supported
                    // devices/models
                    final Intent intent = YouTubeStandalonePlayer
                            .createVideoIntent(activity,
                                    activity.getResources().getString(R.string.google_api_key),
                                    videoId);
                    intent.putExtra("autoplay", true);
                    activity.startActivity(intent);
                } catch (final Exception e) {
                    e.printStackTrace();

                    final Intent intent = new Intent(activity,
                            YoutubeActivity.class);
                    intent.putExtra("video_url_key", videoId);
                    activity.startActivity(intent);
                }
            } else {
                // Without the YouTube app, the id is appended to a watch URL and opened in a
                // custom tab titled with the tutorials string.
                activity.openChromeTab("http://www.youtube.com/watch?v="
                                + videoId,
                        activity.getResources().getString(R.string.tutorials));
            }
        } else {
            activity.showNetworkErrorAlert();
        }
    }
}
