/*
 * Copies every VideoInfo field into Intent extras or a Bundle under the fixed keys below, and
 * reads a Bundle back into a VideoInfo. Reading writes into an existing instance when one is
 * given, and a key that is missing keeps that instance's current value. The writers and the reader
 * must use the same key for each field; a renamed key is silently skipped on read, and the field
 * keeps its old value.
 */
package com.ralmevel.cloud.android.utils;

import android.content.Intent;
import android.os.Bundle;

import com.ralmevel.cloud.utils.VideoInfo;

import java.io.Serializable;

/**
 * Converter to pass {@link VideoInfo} through intents and bundles.
 */
public class VideoInfoConverter {

    /**
     * Key names are part of the data passed between components; the stored values may differ from
     * the constant names, for example PARAM_PC_END_TIME holds timeEnd.
     */
    public static final String PARAM_PATH = "url";
    public static final String PARAM_ASSET_ID = "id";
    public static final String PARAM_CHANNEL_ER_LCN = "channel_er_lcn";
    public static final String PARAM_EPG_CHANNEL_ID = "epg_channel_id";
    public static final String PARAM_TIME_START = "time_start";
    public static final String PARAM_PC_END_TIME = "pc_end_time";
    public static final String PARAM_TIME_CURRENT = "current_play_time";
    public static final String PARAM_SHEDULE_ITEM_ID = "shedule_item_id";
    public static final String PARAM_STREAM_TYPE = "stream_type";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_OPERATOR_EXT_ID = "operator_extid";

    /**
     * Writes all twelve fields, replacing any extras already stored on the intent under the same
     * keys and leaving other extras untouched.
     */
    public static void videoInfoToIntent(VideoInfo videoInfo, Intent resultIntent) {
        resultIntent.putExtra(PARAM_PATH, videoInfo.url);
        resultIntent.putExtra(PARAM_ASSET_ID, videoInfo.getId());
        resultIntent.putExtra(PARAM_STREAM_TYPE, videoInfo.type);
        resultIntent.putExtra(PARAM_CHANNEL_ER_LCN, videoInfo.getChannelErLcn());
        resultIntent.putExtra(PARAM_EPG_CHANNEL_ID, videoInfo.getEpgChannelId());
        resultIntent.putExtra(PARAM_TIME_START, videoInfo.timeStart);
        resultIntent.putExtra(PARAM_PC_END_TIME, videoInfo.timeEnd);
        resultIntent.putExtra(PARAM_TIME_CURRENT, videoInfo.currentPosition);
        resultIntent.putExtra(PARAM_SHEDULE_ITEM_ID, videoInfo.getScheduleItemId());
        resultIntent.putExtra(PARAM_TITLE, videoInfo.title);
        resultIntent.putExtra(PARAM_USERNAME, videoInfo.username);
        resultIntent.putExtra(PARAM_OPERATOR_EXT_ID, videoInfo.operatorExtId);
    }

    /**
     * Writes into the given bundle when one is passed, which keeps its other entries, or into a
     * new bundle when it is null. Either way, the bundle that was written is returned.
     */
    public static Bundle videoInfoToBundle(VideoInfo videoInfo, Bundle resultIntent) {
        Bundle bundle = resultIntent != null ? resultIntent : new Bundle();
        bundle.putString(PARAM_PATH, videoInfo.url);
        bundle.putLong(PARAM_ASSET_ID, videoInfo.getId());
        bundle.putSerializable(PARAM_STREAM_TYPE, videoInfo.type);
        bundle.putLong(PARAM_CHANNEL_ER_LCN, videoInfo.getChannelErLcn());
        bundle.putLong(PARAM_EPG_CHANNEL_ID, videoInfo.getEpgChannelId());
        bundle.putLong(PARAM_TIME_START, videoInfo.timeStart);
        bundle.putLong(PARAM_PC_END_TIME, videoInfo.timeEnd);
        bundle.putLong(PARAM_TIME_CURRENT, videoInfo.currentPosition);
        bundle.putLong(PARAM_SHEDULE_ITEM_ID, videoInfo.getScheduleItemId());
        bundle.putString(PARAM_TITLE, videoInfo.title);
        bundle.putString(PARAM_USERNAME, videoInfo.username);
        bundle.putString(PARAM_OPERATOR_EXT_ID, videoInfo.operatorExtId);

        return bundle;
    }

    /**
     * Each getter falls back to the field's current value, so a bundle holding only some keys
     * updates only those fields. With a null output, missing fields keep the defaults of a new
     * VideoInfo.
     */
    public static VideoInfo videoInfoFrom(Bundle bundle, VideoInfo output) {
        VideoInfo videoInfo = output == null ? new VideoInfo() : output;
        videoInfo.url = bundle.getString(PARAM_PATH, videoInfo.url);
        videoInfo.assetId = bundle.getLong(PARAM_ASSET_ID, videoInfo.getAssetId());
        // The stream type is read separately because getSerializable has no default form; when it
        // is absent, the existing type is kept. Any value stored under this key must be a
        // VideoInfo.StreamType, or the cast fails.
        Serializable tmp = bundle.getSerializable(PARAM_STREAM_TYPE);
        if (tmp != null) {
            videoInfo.type = (VideoInfo.StreamType) tmp;
        }
        videoInfo.channelErLcn = bundle.getLong(PARAM_CHANNEL_ER_LCN, videoInfo.getChannelErLcn());
        videoInfo.epgChannelId= bundle.getLong(PARAM_EPG_CHANNEL_ID, videoInfo.getEpgChannelId());
        videoInfo.timeStart = bundle.getLong(PARAM_TIME_START, videoInfo.timeStart);
        videoInfo.timeEnd = bundle.getLong(PARAM_PC_END_TIME, videoInfo.timeEnd);
        videoInfo.currentPosition = bundle.getLong(PARAM_TIME_CURRENT, videoInfo.currentPosition);
        videoInfo.scheduleItemId = bundle.getLong(PARAM_SHEDULE_ITEM_ID, videoInfo.getScheduleItemId());
        videoInfo.title = bundle.getString(PARAM_TITLE, videoInfo.title);
        videoInfo.username = bundle.getString(PARAM_USERNAME, videoInfo.username);
        videoInfo.operatorExtId = bundle.getString(PARAM_OPERATOR_EXT_ID, videoInfo.operatorExtId);

        return videoInfo;
    }
}
