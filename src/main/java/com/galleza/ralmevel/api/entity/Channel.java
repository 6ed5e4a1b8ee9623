/*
 * Live channels extend the catalogue asset with an EPG channel id and sort by er_lcn. ChannelsList
 * holds the parsed collection and finds channels by id, EPG channel id or LCN by scanning in list
 * order and returning the first match or null. EPG lookups go through getEpgChannelId, so a
 * channel without its own EPG id is found by its asset id.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A live channel: an asset with a channel number (LCN). Natural order is by LCN.
 */
public class Channel extends Asset implements Comparable<Channel> {

    public long epg_channel_id;

    public Channel() {
    }

    /**
     * Copies the asset part of src.
     */
    public Channel(Asset src) {
        // Assigns references, so resources, genres and offers are shared with src rather than
        // duplicated.
        this.id = src.id;
        this.resources = src.resources;
        this.er_nagra_content_id = src.er_nagra_content_id;
        this.type = src.type;
        this.title = src.title;
        this.description = src.description;
        this.has_adult_content = src.has_adult_content;
        this.provider = src.provider;
        this.package_type = src.package_type;
        this.genres = src.genres;
        this.offers = src.offers;
        this.er_lcn = src.er_lcn;
    }

    /**
     * epg_channel_id, or id when none is set.
     */
    public long getEpgChannelId() {
        // Zero means unset: a channel with id 42 and epg_channel_id 0 reports 42.
        return epg_channel_id != 0 ? epg_channel_id : id;
    }

    /**
     * lang is ignored; the stored description is returned.
     */
    public String getLocalizedDescription(String lang) {
        return description;
    }

    public boolean isYoutubeChannel() {
        return hasStreamType(Resource.STREAM_TYPE_YOUTUBE_CHANNEL);
    }

    public boolean isYoutubeUser() {
        return hasStreamType(Resource.STREAM_TYPE_YOUTUBE_USER);
    }

    private boolean hasStreamType(String streamType) {
        Resource stream = getResourceByType(Resource.TYPE_STREAM);
        // Exact match on stream_type, stricter than Asset.isYoutube, which accepts any "youtube+"
        // prefix.
        return stream != null && streamType.equals(stream.stream_type);
    }

    @Override
    public int compareTo(Channel o) {
        // Compares instead of subtracting, so large LCN gaps cannot overflow the int result.
        return er_lcn < o.er_lcn ? -1 : (er_lcn == o.er_lcn ? 0 : 1);
    }

    public static class Channels extends Version {
        public ChannelsList collection;
    }

    public static class ChannelsList extends ArrayList<Channel> {

        public Channel getChannelById(long id) {
            for (Channel c : this) {
                if (c.id == id) {
                    return c;
                }
            }
            return null;
        }

        public Channel getChannelByEpgChannelId(long epgChannelId) {
            for (Channel c : this) {
                // Uses the fallback, so a channel with no EPG id is matched by its asset id.
                if (c.getEpgChannelId() == epgChannelId) {
                    return c;
                }
            }
            return null;
        }

        public Channel getChannelByLcn(long lcn) {
            for (Channel c : this) {
                if (c.er_lcn == lcn) {
                    return c;
                }
            }
            return null;
        }

        public Channel getChannelByLcnId(long lcn) {
            return getChannelByLcn(lcn);
        }

        /**
         * LCN of the channel with this EPG channel id, -1 when there is none.
         */
        public long getLcnByEpgChannelId(long epgChannelId) {
            Channel c = getChannelByEpgChannelId(epgChannelId);
            return c != null ? c.er_lcn : -1;
        }

        public List<Long> getIds() {
            List<Long> ids = new ArrayList<Long>();
            for (Channel c : this) {
                ids.add(c.id);
            }
            return ids;
        }
    }
}
