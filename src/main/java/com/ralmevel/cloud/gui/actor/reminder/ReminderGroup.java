/*
 * Shows the reminder list as a grid of tiles and opens a single detail card for whichever tile the
 * user triggers. Both constructors register the group as an observer of the shared reminder
 * manager, and each notification from it reloads the whole list through startLoad. The rebuild is
 * deferred through GdxUtils.postRunnable. It disposes every existing tile and any open card, lays
 * out new tiles row by row from the position given to setStartPos, and highlights the first tile,
 * or the back button when there are no reminders. internalDispose unregisters the observer.
 */
package com.ralmevel.cloud.gui.actor.reminder;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.entity.Reminder;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.tile.AbstractCommandTileGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;
import com.ralmevel.cloud.gui.utils.Size;
import com.ralmevel.cloud.managers.ReminderManager;

import java.util.Observable;
import java.util.Observer;

public class ReminderGroup extends AbstractCommandTileGroup<ReminderActor> implements Observer {
    private static final String LOG_TAG = ReminderGroup.class.getSimpleName();
    private ReminderCardActor cardActor;
    private int startY = 0;
    /**
     * Column index of the first tile. It defaults to 1, so unless setStartPos changes it the first
     * row starts one column in.
     */
    private int startX = 1;
    private ReminderManager mManager = RalmevelApp.reminders();

    public ReminderGroup(Skin skin, float defaultIconSize) {
        super(skin, TileBaseGroupStyle.class, defaultIconSize);
        mManager.addObserver(this);
    }

    public ReminderGroup(Skin appSkin, int minTileWidth, Size maxTileSize) {
        super(appSkin, TileBaseGroupStyle.class, minTileWidth, maxTileSize);
        mManager.addObserver(this);
    }

    @Override
    protected boolean removeCardActor() {
        boolean result = false;
        if (cardActor != null) {
            removeActor(cardActor);
            ILayoutManager layoutManager = obtainLayoutManager();
            if (layoutManager != null) {
                layoutManager.popLayout(cardActor);
            }
            cardActor.dispose();
            cardActor = null;
            invalidateMoveBox();
            result = true;
        }
        return result;
    }

    @Override
    protected void addCard(ReminderActor tileActor) {
        // Only one card may be open at a time; the trigger listener in fill calls removeCardActor
        // before each addCard.
        assert (cardActor == null);
        cardActor = new ReminderCardActor(skin, tileActor.getReminder(), getPpu());
        setGroupPosition(tileActor, cardActor);
        ILayoutManager layoutManager = obtainLayoutManager();
        if (layoutManager != null) {
            layoutManager.push(this, cardActor);
        }
    }

    private void removeReminderActors() {
        // Iterates over the snapshot from begin() so that removeActor inside the loop does not
        // shift the entries being walked; end() releases the snapshot after the card is also
        // removed.
        SnapshotArray<Actor> children = getChildren();
        Actor[] begin = children.begin();
        for (int i = 0, n = children.size; i < n; i++) {
            Actor actor = begin[i];
            if (actor instanceof ReminderActor) {
                removeActor(actor);
                ((ReminderActor) actor).dispose();
            }
        }
        removeCardActor();
        children.end();
    }

    public void startLoad() {
        fill(mManager.getReminderList());
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o == mManager) {
            startLoad();
        }
    }

    /**
     * orientation becomes the starting column and start the starting row; the change only shows on
     * the next fill.
     */
    public void setStartPos(int orientation, int start) {
        this.startY = start;
        this.startX = orientation;
    }

    private void fill(final Reminder.ReminderList reminders) {
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                ReminderActor firstActor = null;
                removeReminderActors();
                int maxY = ReminderGroup.this.startY;
                int maxIndexX = ReminderGroup.this.startX;
                for (Reminder reminder : reminders) {
                    final ReminderActor smallEPGActor = new ReminderActor(skin, reminder);
                    if (firstActor == null) {
                        firstActor = smallEPGActor;
                    }

                    // Triggering a tile closes any open card and opens a card for that tile's
                    // reminder.
                    smallEPGActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {

                        @Override
                        public void onTriggered(BaseActor sender) {
                            removeCardActor();
                            addCard((ReminderActor) sender);
                        }
                    });
                    // Wraps after column 7: starting at column 1, row 0, the first seven tiles
                    // take columns 1 to 7, the eighth goes to column 0 of row 1, and each later
                    // row holds eight tiles.
                    addActor(smallEPGActor, maxIndexX, maxY);
                    maxIndexX++;
                    if (maxIndexX <= 7) {
                        continue;
                    }
                    maxIndexX = 0;
                    maxY++;
                }

                if (firstActor != null) {
                    setHighlightActor(firstActor);
                } else if (getBackButton() != null) {
                    setHighlightActor(getBackButton());
                }
                updateBox();
            }
        });
    }

    @Override
    public void internalDispose() {
        // Unregisters before the parent disposal so the manager no longer calls update, and with
        // it a reload, on a disposed group.
        mManager.deleteObserver(this);
        super.internalDispose();
    }

}
