/*
 * Opens a VideoInfo in a suitable player from within an Activity. openVideoPlayerInternal treats
 * the four YouTube stream types as YouTube content and sends them to the YouTube app through
 * YouTubeIntents; any other type starts JWPlayerActivity. Both launches run on the UI thread via
 * runOnUiThread and use one request code. If the YouTube launch throws, openYoutubeViaIntent falls
 * back: a Fire TV shows a dialog, and other devices try a browser with the YouTube URL, showing a
 * dialog only if that also fails. Dialog text comes from LF, keyed by this class.
 */
package com.ralmevel.cloud.android.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.google.android.youtube.player.YouTubeIntents;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.android.internal.YoutubeUtil;
import com.ralmevel.cloud.android.jwplayer.JWPlayerActivity;
import com.ralmevel.cloud.utils.VideoInfo;

import java.util.List;

public class AndroidVideoPlayer extends RalmevelApp.VideoPlayer implements ITranslate {
    private static final String TAG = AndroidVideoPlayer.class.getSimpleName();
    /**
     * A single request code serves both launch paths, and onActivityResult does not look at it.
     */
    private static final int REQUEST_VIDEO_PLAYER = 0x3E9;
    @NonNull
    private final Activity activity;

    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    public AndroidVideoPlayer(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Always reports the result as not handled.
     */
    public boolean onActivityResult (int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Throws ActivityNotFoundException when no activity handles the ACTION_VIEW intent;
     * openBrowserForYoutubeNoEx turns that into a false return.
     */
    private void openBrowserForYoutube(VideoInfo videoInfo) throws ActivityNotFoundException {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(YoutubeUtil.createYoutubeUrl(videoInfo)));
        activity.startActivity(i);
    }

    /**
     * Builds a dialog whose only button is a negative one that dismisses it. Here it is reached
     * from inside runOnUiThread, as AlertDialog requires.
     */
    private void showErrorDialog(String title, String msg, String buttonText) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).
                setNegativeButton(buttonText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    private void showOnlyBrowserDialogError() {
        if (RalmevelApp.isAmazonFireTv()) {
            showErrorDialog(tr("amazon", "browser_not_supporting", "title"),
                    tr("amazon", "browser_not_supporting", "desc"),
                    tr("amazon", "browser_not_supporting", "negative"));
        } else {
            showErrorDialog(tr("browser_not_found", "title"),
                    tr("browser_not_found", "desc"),
                    tr("browser_not_found", "negative"));
        }
    }

    /**
     * Reuses the browser_not_found keys and is shown when neither the YouTube app nor a browser
     * could be started.
     */
    private void showInstallYoutubeOrBrowser() {
        showErrorDialog(tr("browser_not_found", "title"),
                tr("browser_not_found", "desc"),
                tr("browser_not_found", "negative"));
    }

    private void showInstallYoutubeError() {
        showErrorDialog(tr("amazon", "youtubeapp_not_found", "title"),
                tr("amazon", "youtubeapp_not_found", "desc"),
                tr("amazon", "youtubeapp_not_found", "negative"));
    }

    private void showAmazonNoYoutubeError() {
        showErrorDialog(tr("amazon", "no_youtube", "title"),
                tr("amazon", "no_youtube", "desc"),
                tr("amazon", "no_youtube", "negative"));
    }

    /**
     * Returns true once startActivity returned without throwing; only ActivityNotFoundException is
     * caught here.
     */
    private boolean openBrowserForYoutubeNoEx(VideoInfo videoInfo) {
        try {
            openBrowserForYoutube(videoInfo);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "browser not found", ex);
            return false;
        }

        return true;
    }

    private void openYoutubeViaIntent(VideoInfo info) {
        try {
            // Parsing happens before the switch, so any exception from it lands in the same catch
            // as a missing app.
            YoutubeUtil.YoutubeInfo youtubeInfo = YoutubeUtil.parseYoutubeUrl(info);
            // YOUTUBE_PLAYLIST goes the YOUTUBE way: its URL carries the list id.
            switch (info.type) {
                case YOUTUBE_PLAYLIST:
                case YOUTUBE: {
                    Intent intent;
                    // A playlist id found in the URL wins over the video id. The video intent asks
                    // for fullscreen playback and for the player to finish when playback ends.
                    if (youtubeInfo.playlistId != null) {
                        intent = YouTubeIntents.createPlayPlaylistIntent(activity, youtubeInfo.playlistId);
                    } else {
                        intent = YouTubeIntents.createPlayVideoIntentWithOptions(activity, youtubeInfo.videoId, true, true);
                    }
                    activity.startActivityForResult(intent, REQUEST_VIDEO_PLAYER);
                    break;
                }
                case YOUTUBE_USER: {
                    Intent intent = YouTubeIntents.createUserIntent(activity, YoutubeUtil.getYoutubeUser(info));

                    activity.startActivityForResult(intent, REQUEST_VIDEO_PLAYER);
                    break;
                }
                case YOUTUBE_CHANNEL: {
                    Intent intent = YouTubeIntents.createChannelIntent(activity, YoutubeUtil.getYoutubeChannel(info));

                    activity.startActivityForResult(intent, REQUEST_VIDEO_PLAYER);
                    break;
                }
                // The throw is caught below, so an unexpected type also ends in the fallback
                // dialog or the browser.
                default: {
                    Log.e(TAG, "invalid type:" + info);
                    throw new RuntimeException("invalid type in " + info);
                }
            }
        } catch (Exception ex) {
            // Example: on a phone without the YouTube app, startActivityForResult throws
            // ActivityNotFoundException, the browser is given the YouTube URL, and the install
            // dialog appears only if that also fails. On Fire TV the browser is never tried.
            Log.e(TAG, "youtube app not found", ex);
            if (RalmevelApp.isAmazonFireTv()) {
                showAmazonNoYoutubeError();
            } else if (!openBrowserForYoutubeNoEx(info)) {
                showInstallYoutubeOrBrowser();
            }
        }

    }

    @Override
    public void openVideoPlayerInternal(final VideoInfo info) {
        boolean isYoutubeContent = (info.type == VideoInfo.StreamType.YOUTUBE || info.type == VideoInfo.StreamType.YOUTUBE_PLAYLIST
                                 || info.type == VideoInfo.StreamType.YOUTUBE_USER || info.type == VideoInfo.StreamType.YOUTUBE_CHANNEL);
        // Starting activities and showing dialogs always happen on the UI thread, whatever thread
        // calls this method.
        if (isYoutubeContent) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    openYoutubeViaIntent(info);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = JWPlayerActivity.intentForActivity(activity, info);
                    // setFlags replaces, rather than adds to, any flags intentForActivity set.
                    // SINGLE_TOP keeps a player activity already on top from being started again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivityForResult(intent, REQUEST_VIDEO_PLAYER);
                }
            });
        }
    }

    /**
     * Keys are looked up under the runtime class, so a subclass reads its own entries.
     */
    @Override public String tr(String... path) {
        return LF.tr(getClass(), path);
    }

    @Override
    public String trd(String defaultValue, String... path) {
        return LF.trd(getClass(), defaultValue, path);
    }
}
