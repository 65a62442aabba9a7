// Stand-in for the YouTube Android Player API's com.google.android.youtube.player
// .YouTubeStandalonePlayer (not served here): its intents just view the video's or playlist's
// YouTube URL, in whatever app handles it. The developer key is not needed for that.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        Uri.Builder uri = Uri.parse("https://www.youtube.com/watch").buildUpon()
                .appendQueryParameter("v", videoId);
        if (timeMillis > 0) {
            uri.appendQueryParameter("t", (timeMillis / 1000) + "s");
        }
        return new Intent(Intent.ACTION_VIEW, uri.build());
    }

    /**
     * startIndex, timeMillis and autoplay are ignored here, unlike the YouTube player.
     */
    public static Intent createPlaylistIntent(Activity activity, String developerKey, String playlistId,
                                              int startIndex, int timeMillis, boolean autoplay,
                                              boolean lightboxMode) {
        Uri.Builder uri = Uri.parse("https://www.youtube.com/playlist").buildUpon()
                .appendQueryParameter("list", playlistId);
        return new Intent(Intent.ACTION_VIEW, uri.build());
    }
}
