/*
 * Stateless helpers that decide channel visibility from a blocked id list and an adult-content
 * flag. filterChannelList builds a new filtered list, and isAllowed checks one channel against an
 * implementation's current blocked ids and adult setting.
 */
package com.ralmevel.cloud.managers.parent;

import com.galleza.ralmevel.api.entity.Channel;

import java.util.List;

public class ParentControlUtils {

    public static Channel.ChannelsList filterChannelList(Channel.ChannelsList channels, List<Long> blockedIds, boolean filterHideAdult) {
        Channel.ChannelsList available = new Channel.ChannelsList();
        for (Channel channel: channels) {
            // A null id list blocks nothing. Blocked ids and the adult flag each exclude a channel
            // on their own.
            boolean blockedByList = blockedIds != null && blockedIds.contains(channel.id);
            boolean blockedByAdultContent = filterHideAdult && channel.has_adult_content;

            if (!blockedByList && !blockedByAdultContent) {
                available.add(channel);
            }
        }

        return available;
    }

    public static boolean isAllowed(Channel channel, IParentControlManager parentControlManager) {
        boolean allowed = true;

        List<Long> blockedIds = parentControlManager.getBlockedChannelIds();
        Boolean filterHideAdult = parentControlManager.needHideAdult();

        boolean blockedByList = blockedIds != null && blockedIds.contains(channel.id);
        // A null needHideAdult counts as false here, with no local fallback. isAllowed also does
        // not check whether parent control is enabled.
        boolean blockedByAdultContent = filterHideAdult != null && filterHideAdult && channel.has_adult_content;

        if (blockedByList || blockedByAdultContent) {
            allowed = false;
        }

        return allowed;
    }

}
