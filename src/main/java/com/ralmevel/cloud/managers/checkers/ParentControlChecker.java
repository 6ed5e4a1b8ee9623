/*
 * Parental-control check for a generic Asset. A channel asset is blocked when its id is a blocked
 * channel, and a Movie follows the manager's content rules. Any other non-channel asset counts as
 * blocked, so it always needs the PIN.
 */
package com.ralmevel.cloud.managers.checkers;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Asset;
import com.galleza.ralmevel.api.entity.Movie;

public class ParentControlChecker extends BaseParentControlChecker<Asset> {

    public ParentControlChecker(Asset movie) {
        super(movie);
    }

    @Override
    protected boolean isBlocked(Asset object) {
        boolean blocked;
        if(object.isChannel()) {
            blocked = pcManager.isChannelBlocked(object.id);
        } else {
            blocked = object instanceof Movie
                    ? pcManager.isContentBlocked((Movie) object)
                    : true;
        }
        return blocked;
    }

    @Override
    protected String getTitle(Asset object) {
        return object.getLocalizedTitle(LF.l());
    }
}
