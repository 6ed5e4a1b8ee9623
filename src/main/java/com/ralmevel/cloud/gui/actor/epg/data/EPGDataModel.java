/*
 * Serves an EPG grid view from an EPGDataStorage by answering time and range queries over the
 * storage's rows and tracking which program card is highlighted. Data-change callbacks from the
 * storage are passed on as modelReloaded. Every highlight move goes through updateHighlight, which
 * notifies the listener with a camera-state code and the card's start time. Left and right moves
 * step by index within a row and ask the listener to load more when they run off the end. Up and
 * down moves search neighbouring rows for the card airing at one remembered time.
 */
package com.ralmevel.cloud.gui.actor.epg.data;

import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.EPG;
import com.badlogic.gdx.utils.Array;
import com.ralmevel.cloud.gui.actor.utils.IntervalUtils;

import java.util.List;

public class EPGDataModel implements IEPGModel {

    private static final String TAG = EPGDataModel.class.getName();
    private final EPGDataStorage dataStorage;
    private Listener listener;
    private EpgCardObject highlightObject;

    /**
     * Start time used by up and down moves; -1 means none is remembered, and any left or right
     * move sets it back to -1.
     */
    private long currentUpDownTime = -1;

    private final EPGDataStorage.Listener dataStorageListener = new EPGDataStorage.Listener() {

        @Override
        public void onPreLoadData() {

        }

        @Override
        public void onDataChanged(){
            if(listener !=null){
                listener.modelReloaded();
            }
        }
    };

    public EPGDataModel(final EPGDataStorage dataStorage) {
        this.dataStorage = dataStorage;
        // The storage holds a single listener, so creating this model replaces whatever listener
        // the storage had.
        this.dataStorage.setListener(dataStorageListener);
    }

    @Override
    public long getCurrentTime() {
        return dataStorage.getCurrentTime();
    }

    @Override
    public EpgCardObject getObjectForTime(final int channelIndex, final long time) {
        // Uses the unchecked get of EPGChannelsData, so an out-of-range channelIndex throws rather
        // than returning null.
        final EPGOneChannel channel = dataStorage.getData().get(channelIndex);
        return channel == null ? null : channel.getObjectForTime(time);
    }

    @Override
    public List<Channel> getChannels() {
        return dataStorage.getChannelList();
    }

    @Override
    public Array<EpgCardObject> getVisibleObjects(final long fromTime, final long toTime,
                                                  final int channelFrom, final int channelTo) {
        final Array<EpgCardObject> visibleObjects = new Array<>();

        // The time window is widened by its own length on each side: 100 to 200 becomes 0 to 300,
        // so cards just outside the view are already present when it scrolls.
        long additionalDelta = toTime - fromTime;
        long time_from = fromTime - additionalDelta;
        long time_to = toTime + additionalDelta;

        List<EPGOneChannel> visibleChannels = getVisibleChannels(channelFrom, channelTo);

        for (final EPGOneChannel channel : visibleChannels) {
            for (final EpgCardObject object : channel.epgCardObjects()) {
                // Cards without a schedule are skipped; a card's end is its start plus its
                // duration.
                if (object != null && object.schedule != null) {
                    long start = object.schedule.start;
                    long end = object.schedule.start + object.schedule.duration;
                    if (IntervalUtils.isContainsOrIntercept(time_from, time_to, start, end)) {
                        visibleObjects.add(object);
                    }
                }
            }
        }

        return visibleObjects;
    }

    @Override
    public boolean moveHighlightLeft() {
        boolean result = true;
        if (highlightObject != null) {

            currentUpDownTime = -1; // reset up-down mode
            // Looks up the previous card by its current position in the row. When there is none,
            // the highlight stays and the listener is asked to load earlier data, yet the method
            // still returns true.
            EpgCardObject object = dataStorage.get(highlightObject.index_y, highlightIndex() - 1);
            if (!updateHighlight(object, false, 1) && listener != null) listener.loadLeft();
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean moveHighlightRight() {
        boolean result = true;

        if (highlightObject != null) {
            currentUpDownTime = -1; // reset up-down mode
            // Same as the left move but one position later, asking for later data at the end of
            // the row.
            EpgCardObject object = dataStorage.get(highlightObject.index_y, highlightIndex() + 1);
            if (!updateHighlight(object, false, 1) && listener != null) listener.loadRight();
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean moveHighlightUp() {
        boolean result = false;

        if (highlightObject != null) {
            // keep the time of the first up/down move for the following ones
            if (currentUpDownTime == -1) {
                // Remembering the first start time stops drift: starting on a 10:00 card and
                // passing through a row whose card started at 9:30, the next move still searches
                // for 10:00.
                currentUpDownTime = highlightObject.start();
            }

            EpgCardObject object;
            // Walks increasing row indices until a row has a card at the remembered time. Once the
            // index passes the last row, the current card is reselected, so the listener is
            // notified even when nothing moved.
            for (int i = 1, y = highlightObject.index_y + i;;++i, y = highlightObject.index_y + i) {
                EPGOneChannel channel = dataStorage.get(y);
                if (channel == null) {
                    object = highlightObject;
                    break;
                }
                object = channel.getObjectForTime(currentUpDownTime);
                if (object != null) {
                    break;
                }
            }

            updateHighlight(object, false, 2);
            return true;
        } else {
            return result;
        }
    }

    @Override
    public boolean moveHighlightDown() {
        boolean result = false;
        if (highlightObject != null) {
            // keep the time of the first up/down move for the following ones
            if (currentUpDownTime == -1) {
                currentUpDownTime = highlightObject.start();
            }

            EpgCardObject object;
            // Mirror of the up move, walking decreasing row indices; below row 0, getIndex returns
            // null and the current card is kept.
            for (int i = 1, y = highlightObject.index_y - i; ; ++i, y = highlightObject.index_y - i) {
                final EPGOneChannel channel = dataStorage.get(y);
                if (channel == null) {
                    object = highlightObject;
                    break;
                }
                object = channel.getObjectForTime(currentUpDownTime);
                if (object != null) {
                    break;
                }
            }

            updateHighlight(object, false, 2);

            return true;
        } else {
            return result;
        }
    }

    @Override
    public boolean setHighlight(final EpgCardObject object, final boolean disableCallback) {
        // Compared by reference; reselecting the same card, or passing null, returns false with no
        // callback.
        if (object != highlightObject) {
            return updateHighlight(object, disableCallback, 0);
        }
        return false;
    }

    @Override
    public EpgCardObject getHighlight() {
        return highlightObject;
    }

    @Override
    public EpgCardObject moveToStartTime(int channelIndex, boolean disableCallback) {
        // This local shadows the field; the field only changes inside updateHighlight.
        EpgCardObject highlightObject;
        EPGOneChannel channel = dataStorage.get(channelIndex);
        if (channel == null) {
            highlightObject = null;
        }
        else {
            // Picks the card airing at the storage's current time, and returns null when the row
            // or such a card is missing.
            highlightObject = channel.getObjectForTime(dataStorage.getCurrentTime());
            if (highlightObject == null) {
                highlightObject = null;
            } else if (!updateHighlight(highlightObject, disableCallback, 0)) {
                highlightObject = null;
            }
        }

        return highlightObject;
    }

    @Override
    public void insertEPGList(final EPG.EPGList epgList) {
        dataStorage.putEPGList(epgList);
    }

    @Override
    public void insertCatchupList(final EPG.EPGList catchupList) {
    }

    @Override
    public void resetState() {
        // Only the highlight is cleared; the remembered up/down time is kept.
        highlightObject = null;
    }

    @Override
    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    @Override
    public long getMinTime() {
        // Smallest positive start over all rows, or -1 when no row has one: starts of 0, 500 and
        // 300 give 300.
        long result = -1;
        for (final EPGOneChannel c : dataStorage.getChannels()) {
            final long minTime = c.getStartTime();
            if (minTime > 0 && result > 0) {
                result = Math.min(result, minTime);
            } else if (minTime > 0) {
                result = minTime;
            }
        }
        return result;
    }

    @Override
    public long getMaxTime() {
        // Largest positive end over all rows, or -1 when none is positive.
        long result = -1;
        for (final EPGOneChannel c : dataStorage.getChannels()) {
            final long maxTime = c.getEndTime();
            if (maxTime > 0 && result > 0) {
                result = Math.max(result, maxTime);
            } else if (maxTime > 0) {
                result = maxTime;
            }
        }
        return result;
    }

    /**
     * The highlight's place in its row as the row stands now: a merge on the data thread renumbers
     * the shared cards before the merged row replaces this one on the render thread.
     */
    private int highlightIndex() {
        final EPGOneChannel row = dataStorage.get(highlightObject.index_y);
        final int x = row != null ? row.epgCardObjects().indexOf(highlightObject) : -1;
        // Falls back to the stored index_x when the row is gone or the card is no longer found in
        // it.
        return x >= 0 ? x : highlightObject.index_x;
    }

    private boolean updateHighlight(final EpgCardObject object, final boolean disableCallback,
                                    final int cameraState) {
        // A null target leaves the highlight unchanged and reports false so callers can react, as
        // the left and right moves do.
        if (object != null) {
            highlightObject = object;
            if (listener != null && !disableCallback) {
                this.listener.highlightObjectUpdated(highlightObject, cameraState, object.start());
            }
            return true;
        } else {
            return false;
        }
    }

    private List<EPGOneChannel> getVisibleChannels(int from, int to) {
        EPGChannelsData visibleChannels = new EPGChannelsData();
        // The channel range is inclusive and clamped: from -2 to 5 over four rows yields rows 0 to
        // 3.
        int start = Math.max(from, 0);
        int end = Math.min(to + 1, dataStorage.getChannels().size());
        for (int i = start; i < end; ++i) {
            visibleChannels.add(dataStorage.getChannels().get(i));
        }
        return visibleChannels.getEpgChannels();
    }
}
