/*
 * Holds the ordered list of per-channel EPG rows and looks them up by position or by channel id. A
 * list of the bare Channel objects is built lazily and dropped whenever add, clear or replace
 * changes the rows.
 */
package com.ralmevel.cloud.gui.actor.epg.data;

import com.galleza.ralmevel.api.entity.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EPGChannelsData implements Iterable<EPGOneChannel> {

    private final List<EPGOneChannel> channels;
    private List<Channel> cachedChannels;

    public EPGChannelsData() {
        channels = new ArrayList<>();
    }

    /**
     * Deep copy: each row is copied with EPGOneChannel's copy constructor, and the Channel cache
     * starts empty.
     */
    public EPGChannelsData(final EPGChannelsData other) {
        this.channels = new ArrayList<>(other.channels.size());
        for (final EPGOneChannel channel : other.channels) {
            channels.add(new EPGOneChannel(channel));
        }
    }

    /**
     * Linear scan that returns the first row whose id matches, or null when none does.
     */
    public EPGOneChannel findEPGByEPGChannelId(long epg_channel_id) {
        EPGOneChannel findEPG = null;

        for (EPGOneChannel epg : channels) {
            if (epg.id == epg_channel_id) {
                findEPG = epg;
                break;
            }
        }

        return findEPG;
    }

    /**
     * Returns null for an out-of-range index instead of throwing, unlike get.
     */
    public EPGOneChannel getIndex(int index) {
        if (index >= 0 && index < channels.size()) {
            return channels.get(index);
        }

        return null;
    }

    public void add(EPGOneChannel oneChannel) {
        cachedChannels = null;
        channels.add(oneChannel);
    }

    public void clear() {
        cachedChannels = null;
        channels.clear();
    }

    public int size() {
        return channels.size();
    }

    public EPGOneChannel get(int i) {
        return channels.get(i);
    }

    /**
     * Built once after the last change and returned as a read-only view over the cached list.
     */
    public List<Channel> getChannels() {
        if (cachedChannels == null) {
            cachedChannels = new ArrayList<>(channels.size());
            for (final EPGOneChannel c : channels) {
                cachedChannels.add(c.channel);
            }
        }
        return Collections.unmodifiableList(cachedChannels);
    }

    /**
     * Updates the matching row in place through EPGOneChannel.replace; a row with an unknown id is
     * ignored, and the list length never changes here.
     */
    public void replace(EPGOneChannel channelData) {
        cachedChannels = null;
        EPGOneChannel oldChannel = findEPGByEPGChannelId(channelData.id);
        if (oldChannel != null) {
            oldChannel.replace(channelData);
        }
    }

    @Override
    public Iterator<EPGOneChannel> iterator() {
        return channels.iterator();
    }

    /**
     * Returns the backing list itself; changes made through it are seen by this object but do not
     * clear the Channel cache.
     */
    public List<EPGOneChannel> getEpgChannels() {
        return channels;
    }
}
