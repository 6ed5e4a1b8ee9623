/*
 * Handles the API reply to a subscriber-info query tagged with this observer, for the given video
 * player. A successful, unblocked reply grants thirty minutes before the next check and runs the
 * waiting action; a blocked account or a failed request clears that time and shows a popup
 * instead.
 */
package com.ralmevel.cloud;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity2.SubscriberInfo2;

import java.util.Observable;
import java.util.Observer;

class SubscriptionObserver implements Observer {

    final RalmevelApp.VideoPlayer player;
    final Runnable runnable;

    SubscriptionObserver(RalmevelApp.VideoPlayer player, Runnable runnable) {
        this.player = player;
        this.runnable = runnable;
    }

    @Override
    public void update(Observable observable, Object data) {
        NotificationMessage msg = (NotificationMessage) data;

        // Other queries, and queries tagged with any other object, are ignored.
        if (msg.query.tag == this && msg.query.id == 8307) {
            if (msg.successful) {
                // 30 * 60 * 1000 = 1,800,000 ms, so the result holds for thirty minutes from now.
                player.validNonBlockTime = System.currentTimeMillis() + 30 * 60 * 1000L;//30min
                final SubscriberInfo2 subscriptionInfo = (SubscriberInfo2) msg.response;
                if (!subscriptionInfo.blocked) {
                    runnable.run();
                } else {
                    player.validNonBlockTime = -1;
                    RalmevelApp.getInstance().showPopup(LF.tre("no_entitlement", "title_general"),
                            LF.tre("no_entitlement", "msg"), 5);
                }
            } else {
                player.validNonBlockTime = -1;
                RalmevelApp.getInstance().showPopup(LF.tre("network", "title"), LF.tre("network", "msg"), 5);
            }
        }
    }
}
