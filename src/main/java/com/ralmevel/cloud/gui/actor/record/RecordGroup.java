/*
 * A tile grid that lists the record manager's records. The group registers as an observer of the
 * shared RecordManager, and each notification from it calls fill. fill posts a runnable that
 * clears the old tiles, builds one RecordActor per record and lays them out in rows. Triggering a
 * tile replaces any open detail card with a new RecordCardActor for that record. The card is
 * pushed onto the layout manager when it opens and popped and disposed by removeCardActor.
 */
package com.ralmevel.cloud.gui.actor.record;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.entity.Record;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.tile.AbstractCommandTileGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;
import com.ralmevel.cloud.gui.utils.Size;
import com.ralmevel.cloud.managers.record.RecordManager;

import java.util.Observable;
import java.util.Observer;

public class RecordGroup extends AbstractCommandTileGroup<RecordActor> implements Observer  {
    // Static data
    private final static String LOG_TAG = RecordGroup.class.getSimpleName();

    // Fields and properties
    private BaseActor nothingFoundLabel;
    /**
     * Grid cell where fill places the first tile. setStartPos changes it, and the change only
     * shows on the next fill.
     */
    private int startY = 0;
    private int startX = 1;

    private final RecordManager mManager;
    /**
     * The single open detail card, or null. addCard requires it to be null, which is why tile
     * triggers call removeCardActor first.
     */
    private RecordCardActor cardActor;

    // Constructors
    public RecordGroup(Skin appSkin, float ppu) {
        super(appSkin, TileBaseGroupStyle.class, ppu);
        mManager = RalmevelApp.records();
        // After this registration, any change the manager announces reloads the tiles.
        // internalDispose removes the registration.
        mManager.addObserver(this);
    }

    public RecordGroup(Skin appSkin, int channelColumnsCount, Size mainScreenSize) {
        super(appSkin, TileBaseGroupStyle.class, channelColumnsCount, mainScreenSize);
        mManager = RalmevelApp.records();
        mManager.addObserver(this);
    }

    // Actor overrides
    @Override
    protected boolean removeCardActor() {
        // Undoes addCard in reverse order: it detaches the card, pops it from the layout manager
        // when one exists, disposes it and invalidates the move box. It returns true only when a
        // card was open.
        boolean result = false;

        if (cardActor != null) {
            removeActor(cardActor);
            ILayoutManager lm = obtainLayoutManager();
            if (lm != null) lm.popLayout(cardActor);
            cardActor.dispose();
            cardActor = null;
            invalidateMoveBox();
            result = true;
        }

        return result;
    }

    // AbstractTileGroup
    @Override
    protected void addCard(RecordActor source) {
        assert (cardActor == null);
        cardActor = new RecordCardActor(skin, source.getRecord(), getPpu());
        setGroupPosition(source, cardActor);
        ILayoutManager lm = obtainLayoutManager();
        if (lm != null) lm.push(this, cardActor);
    }

    // Public methods
    public void startLoad() {
        fill(mManager.getRecords());
    }

    // Observer
    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable are ignored.
        if (observable == mManager) {
            startLoad();
        }
    }

    // Helpers
    private void removeRecordActors() {
        // begin() and end() give a snapshot, so removeActor inside the loop cannot shift the array
        // being walked. Only RecordActor children are removed and disposed, so the nothing-found
        // label stays in place.
        final SnapshotArray<Actor> chArray = getChildren();
        Actor[] elements = chArray.begin();
        int count = chArray.size;
        for (int k = 0; k < count; ++k) {
            Actor actor = elements[k];
            if (actor instanceof RecordActor) {
                removeActor(actor);
                ((RecordActor) actor).dispose();
            }
        }
        removeCardActor();
        chArray.end();
    }

    private void fill(final Record.RecordList records) {
        // The work is posted to the render thread, so the tiles change on a later frame rather
        // than during the call.
        Runnable callable = new Runnable() {
            @Override
            public void run() {
                removeRecordActors();
                FontStorage fontStorage = getFontStorage();
                // Tiles fill columns up to 7, then wrap to column 0 of the next row. With the
                // default start (1, 0), the first seven records take x 1 to 7 of row 0. On the
                // seventh, x becomes 8, exceeds 7, resets to 0 and y becomes 1, so later rows hold
                // eight tiles.
                int maxX = 7;
                int x = startX;
                int y = startY;
                RecordActor ch, active = null;
                BaseActor nothingStub = nothingFoundLabel;

                // Visibility follows whether the whole list is empty, and it is decided before
                // records being removed are skipped.
                if (nothingStub != null) {
                    nothingStub.setVisible(records.isEmpty());
                }

                for (Record record: records) {
                    // Records with a removal in progress get no tile and do not advance the grid
                    // position.
                    if (!record.isRemoveInProgress()) {
                        ch = new RecordActor(skin, record);
                        ch.setFontStorage(fontStorage, false);
                        ch.forcePrepareFont();
                        if (active == null) active = ch;
                        addActor(ch, x, y);

                        ch.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
                            @Override
                            public void onTriggered(BaseActor sender) {
                                removeCardActor();
                                addCard((RecordActor)sender);
                            }
                        });

                        if (++x > maxX) {
                            x = 0;
                            ++y;
                        }
                    }
                }

                // Focus goes to the first tile built, or to the back button when no tile was made
                // and a back button exists.
                if (active != null) setHighlightActor(active);
                else if (getBackButton() != null) {
                    setHighlightActor(getBackButton());
                }

                updateBox();
            }
        };
        GdxUtils.postRunnable(callable);
    }

    // Public methods
    public void setStartPos(int x, int y) {
        startY = y;
        startX = x;
    }

    // Other methods
    @Override
    public void internalDispose() {
        // Deregisters before the base teardown so the manager stops triggering fills on a group
        // being disposed.
        mManager.deleteObserver(this);
        super.internalDispose();
    }

    /**
     * Creates the empty-state label, hidden until fill sees an empty list. It has to exist before
     * fill runs for fill to toggle it.
     */
    public void setupDefaultNothingFoundLabel() {
        LabelImageActor nothingFound = new LabelImageActor(skin,
                tr("nothing_found_title"), tr("nothing_found_text"), null);
        addActor(nothingFound, 0, 1, 3, 1);
        nothingFound.setVisible(false);
        nothingFoundLabel = nothingFound;
    }
}
