/*
 * Pairs a channel with a display title and a selected flag that starts false.
 * fillSelectedChannelsList marks the blocked channels, and sendUpdateBlockedChannels sends back
 * the ids of entries still selected.
 */
package com.ralmevel.cloud.managers.parent;

import com.galleza.ralmevel.api.entity.Channel;

public class SelectedChannelInfo {

    private final String title;
    private final Channel channel;
    private boolean selected;

    public SelectedChannelInfo(String title, Channel channel) {
        this.title = title;
        this.channel = channel;
        this.selected = false;
    }

    public String getTitle() {
        return title;
    }

    public long getId() {
        return channel.id;
    }

    public Channel getChannel() {
        return channel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
