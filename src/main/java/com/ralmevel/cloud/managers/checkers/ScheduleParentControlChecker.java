/*
 * Parental-control check for a schedule item. The item is blocked when its channel_id is a blocked
 * channel, and the PIN prompt shows the item's localized title from getTitle.
 */
package com.ralmevel.cloud.managers.checkers;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.ScheduleItem;

public class ScheduleParentControlChecker extends BaseParentControlChecker<ScheduleItem> {

    public ScheduleParentControlChecker(ScheduleItem movie) {
        super(movie);
    }

    @Override
    protected String getTitle(ScheduleItem object) {
        return object.getTitle(true, LF.l());
    }

    @Override
    protected boolean isBlocked(ScheduleItem object) {
        return pcManager.isChannelBlocked(object.channel_id);
    }
}
