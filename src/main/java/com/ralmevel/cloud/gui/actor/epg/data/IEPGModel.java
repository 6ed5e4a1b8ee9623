/*
 * Sets out the contract between the guide view and its data model. The model takes EPG and
 * catch-up lists, exposes the channels and time bounds, returns the cards visible in a window of
 * time and rows, and keeps one highlighted card that the four direction methods move. It reports
 * back through Listener: model reloads, layout invalidation, requests to load more data to the
 * left or right, and highlight changes tagged with one of the move constants.
 */
package com.ralmevel.cloud.gui.actor.epg.data;

import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.EPG;
import com.badlogic.gdx.utils.Array;

import java.util.List;

public interface IEPGModel
{
    interface Listener
    {
        /**
         * These values are passed as moveType to highlightObjectUpdated.
         */
        static final int MOVE_DEFAULT = 0;
        static final int MOVE_X = 1;
        static final int MOVE_Y = 2;
        static final int NONE = 3;

        void modelReloaded();

        void invalidateLayout();

        void loadLeft();

        void loadRight();

        void highlightObjectUpdated(EpgCardObject object, int moveType, long currentTime);
    }

    long getMaxTime();

    long getMinTime();

    long getCurrentTime();


    void insertEPGList(EPG.EPGList epg);

    void resetState();

    void insertCatchupList(EPG.EPGList epg);

    List<Channel> getChannels();

    EpgCardObject getObjectForTime(int rowIndex, long time);

    EpgCardObject getHighlight();

    boolean moveHighlightUp();

	boolean moveHighlightRight();

    boolean moveHighlightDown();

	boolean moveHighlightLeft();

    EpgCardObject moveToStartTime(int rowIndexOfChannel, boolean fromReminder);

    boolean setHighlight(EpgCardObject object, boolean fromReminder);

    /**
     * Returns a libGDX Array of cards for the given time range and channel row range.
     */
    Array<EpgCardObject> getVisibleObjects(long startTime, long endTime, int minChannelLine, int maxChannelLine);

    void setListener(Listener listener);
}
