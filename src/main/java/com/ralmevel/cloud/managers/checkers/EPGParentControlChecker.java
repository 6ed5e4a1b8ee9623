/*
 * Parental-control check for a program-guide entry. Blocking depends only on whether the entry's
 * channel id is blocked, and the PIN prompt title comes from the optional schedule item, so a null
 * schedule item gives the untitled prompt.
 */
package com.ralmevel.cloud.managers.checkers;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.EPG;
import com.galleza.ralmevel.api.entity.ScheduleItem;

public class EPGParentControlChecker extends BaseParentControlChecker<EPG> {

    private final ScheduleItem mScheduleItem;

    public EPGParentControlChecker(EPG movie, ScheduleItem scheduleItem) {
        super(movie);
        mScheduleItem = scheduleItem;
    }

    @Override
    protected boolean isBlocked(EPG object) {
        return pcManager.isChannelBlocked(object.id);
    }

    @Override
    protected String getTitle(EPG object) {
        return mScheduleItem != null ? mScheduleItem.getTitle(true, LF.l()) : null;
    }
}
