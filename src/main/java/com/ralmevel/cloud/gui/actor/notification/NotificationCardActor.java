/*
 * Shows the expanded view of one notification as a tile group. The group holds a single popup
 * whose header is the date and title and whose body is the notification text.
 */
package com.ralmevel.cloud.gui.actor.notification;

import com.galleza.ralmevel.api.entity.Notification;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.gui.actor.base.TileBaseGroup;
import com.ralmevel.cloud.gui.actor.common.PopupActor;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.utils.TimeUtils;

public class NotificationCardActor extends TileBaseGroup {
    private Notification mNotification;
    private PopupActor infoActor = null;

    public NotificationCardActor(Skin skin, float ppu, Notification notification) {
        super(skin, TileBaseGroupStyle.class, ppu);
        mNotification = notification;

        this.initializeCard();
    }

    private void initializeCard() {
        // The date and title are joined by a newline, so the header has two lines; the popup is
        // placed at cell (0,0) across 3x1 tiles, then updateBox runs.
        String title = TimeUtils.timeToString(this.mNotification.date, TimeUtils.getCommonDateFormat()) + "\n" + this.mNotification.title;
        this.infoActor = new PopupActor(this.skin, this.getDrawableRegion("interface", "5"), title, this.mNotification.text);
        this.addActor(this.infoActor, 0, 0, 3, 1);
        this.updateBox();
    }
}
