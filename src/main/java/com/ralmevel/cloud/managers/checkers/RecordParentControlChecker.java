/*
 * Parental-control check for a recording. The recording is blocked when its channel_id is a
 * blocked channel, and the PIN prompt shows the record's localized title.
 */
package com.ralmevel.cloud.managers.checkers;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Record;

public class RecordParentControlChecker extends BaseParentControlChecker<Record> {
    public RecordParentControlChecker(Record movie) {
        super(movie);
    }

    @Override
    protected boolean isBlocked(Record object) {
        return pcManager.isChannelBlocked(object.channel_id);
    }

    @Override
    protected String getTitle(Record object) {
        return object.getTitle(true, LF.l());
    }
}
