// Stand-in for com.google.android.youtube.player.YouTubeIntents of the YouTube Android Player API
// (a jar no registry serves): builds ACTION_VIEW intents for the YouTube app (package
// com.google.android.youtube) with youtube.com URIs. Starting one throws ActivityNotFoundException
// where the app is missing.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class YouTubeIntents {
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId, boolean forceFullscreen, boolean finishOnEnd) {
        return createIntent("https://www.youtube.com/watch?v=" + Uri.encode(videoId))
                .putExtra("force_fullscreen", forceFullscreen)
                .putExtra("finish_on_ended", finishOnEnd);
    }

    public static Intent createPlayPlaylistIntent(Context context, String playlistId) {
        return createIntent("https://www.youtube.com/playlist?list=" + Uri.encode(playlistId));
    }

    public static Intent createUserIntent(Context context, String userName) {
        return createIntent("https://www.youtube.com/user/" + Uri.encode(userName));
    }

    public static Intent createChannelIntent(Context context, String channelId) {
        return createIntent("https://www.youtube.com/channel/" + Uri.encode(channelId));
    }

    private static Intent createIntent(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(YOUTUBE_PACKAGE);
    }
}
