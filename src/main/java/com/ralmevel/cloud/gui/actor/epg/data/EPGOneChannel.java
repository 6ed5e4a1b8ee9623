/*
 * Holds one channel's row of guide cards in a copy-on-write list that is kept ordered by schedule
 * start. merge places incoming cards before or after the existing ones, passes the result through
 * a hash set to drop equal cards, sorts it by start, and renumbers index_x so each card's column
 * equals its position. makeQuantization then walks the list in that order, snapping each card to a
 * grid and trimming its overlap with the card before it. The lookups by time, index and schedule
 * ID all scan this same list.
 */
package com.ralmevel.cloud.gui.actor.epg.data;

import com.galleza.ralmevel.api.entity.Channel;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EPGOneChannel
{
    private static final String TAG = EPGOneChannel.class.getSimpleName();
    /**
     * An id of 0 marks a row that is not yet bound to a channel; isValid tests against it.
     */
    private static final long INVALID_ID = 0;

    public long id;

    public Channel channel;

    public int index_y;

    private List<EpgCardObject> cardObjects;

    /**
     * Scratch collections that removeDuplicates reuses on each merge; they are transient and not
     * copied by the copy constructor.
     */
    private final transient Set<EpgCardObject> uniqueEpgCards = new HashSet<EpgCardObject>();
    private final transient List<EpgCardObject> sortedList = new ArrayList<EpgCardObject>();

    public EPGOneChannel()
    {
        this.id = INVALID_ID;
        this.cardObjects = new CopyOnWriteArrayList<EpgCardObject>();
    }

    public EPGOneChannel(EPGOneChannel data)
    {
        this.id = data.id;
        this.channel = data.channel;
        this.index_y = data.index_y;
        // The new list holds the same card instances as the source, so changes to a card show in
        // both rows.
        this.cardObjects = new CopyOnWriteArrayList<EpgCardObject>(data.cardObjects);
    }

    public boolean isValid()
    {
        return this.id != INVALID_ID;
    }

    public void merge(List<EpgCardObject> newSchedules)
    {
        if (newSchedules == null || newSchedules.size() == 0)
        {
            return;
        }
        if (cardObjects.size() == 0)
        {
            cardObjects.addAll(newSchedules);
        }
        else
        {
            EpgCardObject firstObjInModel = cardObjects.get(0);
            EpgCardObject firstObjInNewData = newSchedules.get(0);
            boolean addToStart = false;
            // Only the first cards are compared: if the incoming list starts earlier, it goes in
            // front. For example, existing cards start at 100 and incoming at 40, so the order
            // becomes incoming then existing.
            if (firstObjInModel.schedule.start > firstObjInNewData.schedule.start)
            {
                addToStart = true;
            }
            if (addToStart)
            {
                // The caller's list is extended with the existing cards and then copied in, so
                // that list is changed by this call.
                newSchedules.addAll(cardObjects);
                cardObjects.clear();
                cardObjects.addAll(newSchedules);
            }
            else
            {
                cardObjects.addAll(newSchedules);
            }
        }
        // Equality here means the same row and either the same start and duration or the same
        // schedule ID, so a re-sent schedule collapses to one card.
        removeDuplicates();
        updateIndex();
    }

    public void makeQuantization(int quantizationCoef)
    {
        EpgCardObject oldObject = null;
        for (EpgCardObject object : cardObjects)
        {
            // Order matters: normalization reads the previous card's snapped values, so each card
            // must be snapped before the next one is trimmed against it.
            object.reset();
            object.quantization(quantizationCoef);
            object.normalization(oldObject);
            oldObject = object;
        }
    }

    public EpgCardObject getFirstObject()
    {
        return cardObjects.size() > 0 ? cardObjects.get(0) : null;
    }

    public EpgCardObject getLastObject()
    {
        return cardObjects.size() > 0 ? cardObjects.get(cardObjects.size() - 1) : null;
    }

    public long getStartTime()
    {
        EpgCardObject firstObject = getFirstObject();
        // Returns -1 for an empty row. The value is the unsnapped schedule start.
        return firstObject != null ? firstObject.start() : -1;
    }

    public long getEndTime()
    {
        EpgCardObject lastObject = getLastObject();
        return lastObject != null ? lastObject.end() : -1;
    }

    private void removeDuplicates()
    {
        uniqueEpgCards.clear();
        uniqueEpgCards.addAll(cardObjects);
        cardObjects.clear();
        Iterator<EpgCardObject> iterator = uniqueEpgCards.iterator();
        sortedList.clear();
        while (iterator.hasNext())
        {
            sortedList.add(iterator.next());
        }
        Collections.sort(sortedList, new Comparator<EpgCardObject>()
        {
            @Override
            public int compare(EpgCardObject o1, EpgCardObject o2)
            {
                // Sorts ascending by raw schedule start.
                return o1.schedule.start - o2.schedule.start;
            }
        });
        cardObjects.addAll(sortedList);
    }

    private void updateIndex()
    {
        int x = 0;
        for (EpgCardObject data : cardObjects)
        {
            // Columns are renumbered from 0 after every merge, so index_x changes when cards are
            // prepended.
            data.index_x = x++;
        }
    }

    public List<EpgCardObject> epgCardObjects()
    {
        return cardObjects;
    }

    public EpgCardObject getObjectForTime(long time)
    {
        if (cardObjects.size() == 0)
        {
            return null;
        }
        // This returns the first card whose snapped end is after the time. With cards at [0,30)
        // and [30,60), time 30 gives the second card. Before makeQuantization runs, both snapped
        // fields are -1.
        for (EpgCardObject object : cardObjects)
        {
            if (object.quantity_start + object.quantity_duration > time)
            {
                return object;
            }
        }
        return null;
    }

    public void dump()
    {
        GdxUtils.log(TAG, "----------------------------------------------------------------");
        for (EpgCardObject object : cardObjects)
        {
            GdxUtils.log(TAG, object.toString());
        }
    }

    public EpgCardObject getObjectForIndex(int index)
    {
        return index >= 0 && index < cardObjects.size() ? cardObjects.get(index) : null;
    }

    public EpgCardObject getObjectForShedulID(long sheduleID)
    {
        EpgCardObject result = null;
        for (EpgCardObject object : cardObjects)
        {
            if (object.schedule.getID() == sheduleID)
            {
                result = object;
                break;
            }
        }
        return result;
    }

    public void replace(EPGOneChannel channelData)
    {
        // Shares the other row's list instance instead of copying it; id, channel and index_y are
        // left unchanged.
        this.cardObjects = channelData.cardObjects;
    }
}
