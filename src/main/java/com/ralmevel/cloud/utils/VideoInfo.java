/*
 * Carries what a player needs for one stream: its URL and type, an Asset or plain ids, EPG and
 * schedule data, and user details. The getters prefer values from an attached Asset, Schedule or
 * ScheduleItem and fall back to the plain fields, where -1 means unset. createInfo fills in the
 * login and operator id from the data manager.
 */
package com.ralmevel.cloud.utils;

import com.galleza.ralmevel.api.entity.Asset;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.CloudOperator;
import com.galleza.ralmevel.api.entity.EPG;
import com.galleza.ralmevel.api.entity.Schedule;
import com.galleza.ralmevel.api.entity.ScheduleItem;
import com.ralmevel.cloud.RalmevelApp;

public class VideoInfo {
    public enum StreamType {
        INVALID,
        VOD,
        TRAILER,
        LIVE_TV,
        CATCHUP,
        EPISODE,
        YOUTUBE, 
        YOUTUBE_PLAYLIST,
        YOUTUBE_USER,
        YOUTUBE_CHANNEL
    }


    public String url;
    public Asset asset;
    /**
     * Read by getId and getAssetId only when asset is null.
     */
    public long assetId = -1;

    /* used only when asset is not a Channel */
    public long channelErLcn = -1;
    public long epgChannelId = -1;
    public long scheduleItemId = -1;
    public long timeStart = -1;
    public long timeEnd;
    public long currentPosition = -1;
    public String title;
    public StreamType type;
    public EPG epg;
    public Schedule schedule;
    public String username = "";
    public String operatorExtId = "";
    public ScheduleItem scheduleItem;

    public VideoInfo() {
    }

    /**
     * When getDataManager returns no CloudOperator, operatorExtId stays an empty string.
     */
    public static VideoInfo createInfo() {
        VideoInfo vi = new VideoInfo();
        vi.username = RalmevelApp.getDataManager().getLogin();
        CloudOperator operator = RalmevelApp.getDataManager().getCloudOperator();

        if (operator != null) {
            vi.operatorExtId = operator.ext_id;
        } else {
            vi.operatorExtId = "";
        }

        return vi;
    }

    /**
     * Returns the same value as getAssetId.
     */
    public long getId() {
        return asset != null ? asset.id : assetId;
    }    

    public long getAssetId() {
        return asset != null ? asset.id : assetId;
    }    

    public long getChannelErLcn() {
        // A Channel supplies its own er_lcn; any other asset, or no asset, falls back to
        // channelErLcn.
        return asset instanceof Channel? ((Channel)asset).er_lcn :  channelErLcn;
    }

    public long getEpgChannelId() {
        return asset instanceof Channel? ((Channel)asset).getEpgChannelId() :  epgChannelId;
    }


    @Override
    public String toString() {
        // Leaves out assetId, the channel and schedule ids, username and operatorExtId, and prints
        // currentPosition under the label currentTime.
        StringBuilder builder = new StringBuilder("VideoInfo = {");
        builder.append("url=" + url);
        builder.append(" currentTime=" + currentPosition);
        builder.append(" type=" + type);
        builder.append(" asset=" + asset);
        builder.append(" epg=" + epg);
        builder.append(" schedule=" + schedule);
        builder.append(" scheduleItem=" + scheduleItem);
        builder.append(" timeStart=" + timeStart);
        builder.append(" timeEnd=" + timeEnd);
        builder.append(" title=" + title);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Priority is schedule, then scheduleItem, then scheduleItemId; with only scheduleItem set,
     * for example, its id is returned.
     */
    public long getScheduleItemId() {
        return schedule != null? schedule.getID() : 
            scheduleItem != null? scheduleItem.id : scheduleItemId;
    }
}
