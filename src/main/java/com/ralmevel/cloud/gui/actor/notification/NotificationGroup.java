/*
 * Loads the notification list from the API and shows each notification as a NotificationActor
 * tile; triggering a tile opens a detail card for it. The constructor registers the group as an
 * observer of the API facade. startLoad sends the list request, and update receives the replies,
 * passing successful ones with the matching query id on to fill. fill defers its work through
 * GdxUtils.postRunnable, adds the tiles row by row and requests rendering. A tile's trigger
 * removes the open card before adding a new one, so one card is shown at a time.
 */
package com.ralmevel.cloud.gui.actor.notification;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Notification;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.tile.AbstractCommandTileGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;
import com.ralmevel.cloud.gui.utils.Size;

import java.util.Observable;
import java.util.Observer;

public class NotificationGroup extends AbstractCommandTileGroup<NotificationActor> implements Observer {
    /**
     * The same facade instance is used both to register this observer and to send requests.
     */
    private ApiFacade mApi = ApiFacade.api();
    /**
     * This is null when no card is open; addCard asserts that.
     */
    private NotificationCardActor cardActor;

    public NotificationGroup(Skin appSkin, int minTileCount, Size mainScreenSize) {
        super(appSkin, TileBaseGroupStyle.class, minTileCount, mainScreenSize);
        this.mApi.register(this);
    }

    @Override
    protected boolean removeCardActor() {
        boolean result = false;

        // Returns true only if a card existed. The card leaves the scene and the layout stack, is
        // disposed, the field is cleared, and the move box is invalidated so the bounds no longer
        // include it.
        if (this.cardActor != null) {
            this.removeActor(this.cardActor);

            ILayoutManager layoutManager = this.obtainLayoutManager();
            if (layoutManager != null) {
                layoutManager.popLayout(this.cardActor);
            }

            this.cardActor.dispose();
            this.cardActor = null;
            this.invalidateMoveBox();
            result = true;
        }

        return result;
    }

    @Override
    protected void addCard(NotificationActor tileActor) {
        // Callers must call removeCardActor first, as the trigger listener in fill does.
        assert cardActor == null;

        this.cardActor = new NotificationCardActor(this.skin, this.getPpu(), tileActor.getNotification());
        this.setGroupPosition(tileActor, this.cardActor);
        ILayoutManager layoutManager = this.obtainLayoutManager();
        if (layoutManager != null) {
            // The card is pushed on the layout manager with this group, and removeCardActor pops
            // it again.
            layoutManager.push(this, cardActor);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The cast assumes every observed argument is a NotificationMessage; unsuccessful messages
        // are dropped without notice.
        NotificationMessage msg = (NotificationMessage)arg;
        if (msg.successful) {
            handleResponse(msg);
        }
    }

    private void handleResponse(NotificationMessage msg) {
        // Only replies with query id 8320 are handled; any other id falls to the default branch
        // and does nothing.
        switch (msg.query.id) {
            case 8320: {
                Notification.Notifications result = (Notification.Notifications)msg.response;
                Notification.NotificationList notifications = result.notifications;
                fill(notifications);
                break;
            }
            default:
                break;
        }
    }

    public void startLoad() {
        Query.QueryBuilder query = ApiQuery.getNotificationsList();
        // The reply is not returned here; it arrives later through update, parsed as
        // Notification.Notifications.
        this.mApi.lighthouseRequest(query, Notification.Notifications.class);
    }

    private void fill(final Notification.NotificationList notifications) {
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The grid starts at x=1 and wraps after x=7 back to x=0 on the next row, so with
                // 10 notifications row 0 holds x=1..7 and row 1 holds x=0..2.
                int xPos = 1;
                int yPos = 0;
                int width = 7;
                // One drawable is shared by all tiles, so each NotificationActor update sets the
                // min size on the same object.
                Drawable icon = NotificationGroup.this.getDrawableRegion("interface", "5");
                for (Notification notification : notifications) {
                    NotificationActor smallEPGActor = new NotificationActor(NotificationGroup.this.skin, icon, notification);
                    // The open card is closed before a card is opened for the triggered tile,
                    // which keeps at most one card.
                    smallEPGActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
                        @Override
                        public void onTriggered(BaseActor sender) {
                            NotificationGroup.this.removeCardActor();
                            NotificationGroup.this.addCard((NotificationActor) sender);
                        }
                    });
                    NotificationGroup.this.addActor(smallEPGActor, xPos, yPos);
                    xPos++;
                    if (xPos > width) {
                        xPos = 0;
                        yPos++;
                    }
                }

                // The box is updated once, after every tile has been added.
                NotificationGroup.this.updateBox();
                // Говорим движку, что нужно перерисовать сцену
                GdxUtils.requestRendering();
            }
        });
    }

    private Notification createNotification() {
        Notification notification = new Notification();
        notification.date = 1407808198L;
        notification.title = this.tr("test", "Съешь еще этих мягких французских булочек");
        notification.text = this.tr("test", "А сегодня в завтрашний день не все могут смотреть. Вернее, смотреть могут не только лишь все. Мало, кто может это делать. \n\n Если человек одел СС, то... есть чёткое, он окрасил себя в те цвета, в которые он окрасил себя, и те люди, которые есть очень поэтому поводу точек зрения, я чётко придерживаюсь, и я чётко понимаю, что те проявления, если вы уже так ребром ставите вопрос, что якобы мы. \nВиталий Владимирович Кличко");
        return notification;
    }

    private Notification.NotificationList generateNotifications(int count) {
        Notification.NotificationList notifications = new Notification.NotificationList();
        for (int i = 0; i < count; i++) {
            notifications.add(this.createNotification());
        }
        return notifications;
    }
}
