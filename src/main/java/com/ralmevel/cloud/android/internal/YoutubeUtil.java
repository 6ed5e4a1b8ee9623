/*
 * Converts between custom video URIs and YouTube web URLs. In these URIs the scheme names the kind
 * (youtube+video, youtube+channel or youtube+user) and the host carries the id. Every helper
 * parses VideoInfo.url with Uri.parse and reads its host.
 */
package com.ralmevel.cloud.android.internal;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.ralmevel.cloud.utils.VideoInfo;

public class YoutubeUtil {

    public static class YoutubeInfo {

        public static final String YOUTUBE_PREFIX = "https://www.youtube.com/";

        public final String videoId;
        public final String playlistId;

        public YoutubeInfo(@Nullable String videoId, @Nullable String playlistId) {
            this.videoId = videoId;
            this.playlistId = playlistId;
        }
    }

    public static String getYoutubeVideoId(VideoInfo videoInfo) {
        Uri uri = Uri.parse(videoInfo.url);
        return uri.getHost();
    }

    public static String getYoutubePlaylist(VideoInfo videoInfo) {
        Uri uri = Uri.parse(videoInfo.url);
        String videoId = uri.getHost();
        String watchUrl = "https://www.youtube.com/watch?v=" + videoId;
        Uri watchUri = Uri.parse(watchUrl);
        String playlist = watchUri.getQueryParameter("list");
        return playlist;
    }

    /**
     * Uses the same rebuild as getYoutubePlaylist, via YOUTUBE_PREFIX, and returns the rebuilt
     * URL's v and list query parameters as a YoutubeInfo; either value may be null.
     */
    public static @Nullable
    YoutubeInfo parseYoutubeUrl(VideoInfo videoInfo) {
        Uri uri = Uri.parse(videoInfo.url);
        String videoId = uri.getHost();
        String watchUrl = YoutubeInfo.YOUTUBE_PREFIX + "watch?v=" + videoId;
        Uri watchUri = Uri.parse(watchUrl);

        String v = watchUri.getQueryParameter("v");
        String list = watchUri.getQueryParameter("list");

        return new YoutubeInfo(v, list);
    }

    public static String getYoutubeUser(VideoInfo videoInfo) {
        Uri uri = Uri.parse(videoInfo.url);
        return uri.getHost();
    }

    public static String getYoutubeChannel(VideoInfo videoInfo) {
        Uri uri = Uri.parse(videoInfo.url);
        return uri.getHost();
    }

    public static String createYoutubeUrl(VideoInfo videoInfo) {
        Uri uri = Uri.parse(videoInfo.url);
        String url;
        if ("youtube+video".equals(uri.getScheme())) {
            url = "https://youtube.com/watch?v=" + uri.getHost();
        }
        else if ("youtube+channel".equals(uri.getScheme())) {
            url = "https://www.youtube.com/channel/" + uri.getHost();
        }
        else if ("youtube+user".equals(uri.getScheme())) {
            url = "https://www.youtube.com/user/" + uri.getHost();
        }
        else {
            throw new RuntimeException("Invalid type in videoInfoFrom=" + videoInfo);
        }
        return url;
    }
}
