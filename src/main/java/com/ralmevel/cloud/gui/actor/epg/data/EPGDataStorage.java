/*
 * Keeps one EPGOneChannel row per available channel, in list order, and merges incoming EPG lists
 * into them off the caller's thread. Each list is split into one task per matching channel. A task
 * merges schedules into a copy of the row on the single data thread, then posts the copy back with
 * GdxUtils.postRunnable to be applied to the live row. A DispatchGroup counts those tasks; when
 * all have finished, it clears the busy flag, fires onDataChanged and starts the next queued list,
 * so only one list is merged at a time. Catch-up updates go to the same thread but skip the queue.
 */
package com.ralmevel.cloud.gui.actor.epg.data;

import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.EPG;
import com.galleza.ralmevel.api.entity.Schedule;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.utils.DispatchGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The "main" mutable EPG data storage formed from
 * {@link com.galleza.ralmevel.api.entity.EPG} lists, which can also
 * receive catch-up updates.
 * <p/>
 * Works partially on a background thread,
 * so there is the ability to listen to "data is being updated,
 * and receiving a callback on data updated".
 */
public class EPGDataStorage {

    /**
     * Value passed to makeQuantization after every merge.
     */
    public static final int NORMAL_QUANTITY = 600;
    private static final String TAG = EPGDataStorage.class.getSimpleName();

    public interface Listener {
        void onPreLoadData();
        void onDataChanged();
    }

    private final Channel.ChannelsList channelList;
    private final Executor dataExecutor;
    private final EPGChannelsData epgData;
    private Listener listener;
    /**
     * Seconds since the epoch, taken at construction and changed only through setCurrentTime.
     */
    private long currentTime;

    /**
     * Lists that arrive while another is being merged wait here, first in, first out.
     */
    private final Queue<EPG.EPGList> __putEpgListQueue = new ArrayDeque<>();
    /**
     * True from the start of a list's merge until its DispatchGroup completes.
     */
    private boolean __putEpgListInUse = false;

    public EPGDataStorage(final Channel.ChannelsList available) {
        this.epgData = new EPGChannelsData();
        this.currentTime = System.currentTimeMillis() / 1000;
        this.channelList = available;
        initEpgData(available);
        // One thread, so insert and catch-up tasks run one after another in submission order.
        // The idle thread ends after the keep-alive, so unused instances hold no thread.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        dataExecutor = executor;
    }

    private void initEpgData(final Channel.ChannelsList available) {
        int y = 0;
        for (Channel channel : available) {
            EPGOneChannel oneChannel = new EPGOneChannel();
            oneChannel.id = channel.id;
            oneChannel.channel = channel;
            // index_y follows the order of the available channel list and is copied onto each card
            // built for the row.
            oneChannel.index_y = y++;
            epgData.add(oneChannel);
        }
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    private void onNextEpgList() {
        EPG.EPGList next = __putEpgListQueue.poll();
        if (next != null) {
            internalPutEpgList(next);
        }
    }

    private void internalPutEpgList(final EPG.EPGList epgList) {
        __putEpgListInUse = true;
        if (listener != null) {
            listener.onPreLoadData();
        }

        // Make dispatchGroup waiting fot all tasks to complete
        DispatchGroup dispatchGroup = new DispatchGroup();
        dispatchGroup.enter(); // held until every task is dispatched, so a list matching no channel completes too
        dispatchGroup.setListener(new DispatchGroup.Listener() {
            @Override
            public void onCompleted(DispatchGroup dispatchGroup) {
                __putEpgListInUse = false;
                if (listener != null) {
                    listener.onDataChanged();
                }
                onNextEpgList();
            }
        });

        // Tasks are keyed by the live row, in first-seen order, so several EPG entries for one
        // channel are merged one after another in a single task rather than by two tasks whose
        // copies would overwrite each other. For entries A, B, A and an unknown id, two tasks run:
        // A, with the second A held in sameChannel, and B; the unknown entry is dropped.
        final Map<EPGOneChannel, EPGInsertRunnable> runnables = new LinkedHashMap<>();
        for (final EPG epg : epgList) {
            final EPGOneChannel channelData = epgData.findEPGByEPGChannelId(epg.id);
            if (channelData != null) {
                final EPGInsertRunnable pending = runnables.get(channelData);
                if (pending != null) {
                    pending.sameChannel.add(epg);
                } else {
                    // The task works on a copy, so the live row is not changed from the data
                    // thread.
                    final EPGInsertRunnable runnable = new EPGInsertRunnable(epg, new EPGOneChannel(channelData), dispatchGroup);
                    runnables.put(channelData, runnable);
                }
            }
        }
        // Tasks start only after all are built, so every enter has happened before any task can
        // leave.
        for (final EPGInsertRunnable runnable : runnables.values()) {
            dataExecutor.execute(runnable);
        }
        dispatchGroup.leave();
    }

    public void putEPGList(final EPG.EPGList epgList) {
        // An empty list is only logged: nothing is queued and no listener is called.
        if (epgList.size() > 0) {
            if (__putEpgListInUse) {
                __putEpgListQueue.add(epgList);
            }
            else {
                internalPutEpgList(epgList);
            }
        }
        else {
            GdxUtils.warning(TAG, "emptyEpg list");
        }
    }

    /**
     * Null when the channel index is out of range; otherwise the row decides through
     * getObjectForIndex.
     */
    public EpgCardObject get(final int channelIndex, final int programIndex) {
        final EPGOneChannel channel = epgData.getIndex(channelIndex);
        return channel == null ? null : channel.getObjectForIndex(programIndex);
    }

    public EPGOneChannel get(final int channelIndex) {
        return epgData.getIndex(channelIndex);
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public EPGChannelsData getData() {
        return epgData;
    }

    public Channel.ChannelsList getChannelList() {
        return channelList;
    }

    public List<EPGOneChannel> getChannels() {
        return epgData.getEpgChannels();
    }

    public void putEPGCatchup(final EPG.EPGList epgList) {
        final EpgCatchupUpdateRunnable runnable
                = new EpgCatchupUpdateRunnable(epgList, new EPGChannelsData(epgData));
        if (listener != null) {
            listener.onPreLoadData();
        }
        dataExecutor.execute(runnable);
    }

    private class EPGInsertRunnable implements Runnable {

        private final EPG epg;
        private final EPGOneChannel channelData;
        private final DispatchGroup dispatchGroup;
        private final List<EPG> sameChannel = new ArrayList<>();

        private EPGInsertRunnable(final EPG epg, final EPGOneChannel channelData, DispatchGroup dispatchGroup) {
            this.epg = epg;
            this.channelData = channelData;
            this.dispatchGroup = dispatchGroup;
            // Each task holds the group open from construction until its copy has been applied by
            // the posted runnable.
            dispatchGroup.enter();
        }

        private void mergeSchedules(final EPG epg) {
            final List<EpgCardObject> newSchedules = new ArrayList<>(epg.schedule.size());
            for (int schedule_i = 0; schedule_i < epg.schedule.size(); schedule_i++) {
                final Schedule schedule = epg.schedule.get(schedule_i);
                // Every card carries the channel number and row index of the row it is merged
                // into.
                EpgCardObject cardObject = new EpgCardObject(schedule, epg, channelData.channel.er_lcn);
                cardObject.index_y = channelData.index_y;
                newSchedules.add(cardObject);
            }
            channelData.merge(newSchedules);
            // Quantization runs after each merge, so it runs once per EPG entry handled by the
            // task.
            channelData.makeQuantization(EPGDataStorage.NORMAL_QUANTITY);
        }

        @Override
        public void run() {
            mergeSchedules(epg);
            for (final EPG more : sameChannel) {
                mergeSchedules(more);
            }
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The task's copy is handed to the existing row matched by id through
                    // EPGOneChannel.replace, keeping the same row object in the list; leaving
                    // afterwards makes onDataChanged follow the last change.
                    epgData.replace(channelData);
                    dispatchGroup.leave();
                }
            });
        }
    }

    private class EpgCatchupUpdateRunnable implements Runnable {

        private final EPG.EPGList epgList;
        private final EPGChannelsData channelsData;

        public EpgCatchupUpdateRunnable(final EPG.EPGList epgList,
                                        final EPGChannelsData channelsData) {
            this.epgList = epgList;
            this.channelsData = channelsData;
        }

        @Override
        public void run() {
            // Cards are looked up by schedule ID in the snapshot, and only their Schedule objects
            // are collected on the data thread.
            final Set<Schedule> catchupTrue = new HashSet<>();
            final Set<Schedule> catchupFalse = new HashSet<>();
            for (final EPG epg : epgList) {
                EPGOneChannel channelData = channelsData.findEPGByEPGChannelId(epg.id);
                if (channelData != null) {
                    for (final Schedule schedule : epg.schedule) {
                        EpgCardObject cardObject = channelData.getObjectForShedulID(schedule.getID());
                        if (cardObject != null) { // non-null check
                            if (schedule.is_catchup_available) {
                                catchupTrue.add(cardObject.schedule);
                            } else {
                                catchupFalse.add(cardObject.schedule);
                            }
                        }
                    }
                }
            }

            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Flags are written by the posted runnable; a schedule reported both with and
                    // without catch-up ends up false, because the false set is applied second.
                    for (final Schedule shedule : catchupTrue) {
                        shedule.is_catchup_available = true;
                    }

                    for (final Schedule shedule : catchupFalse) {
                        shedule.is_catchup_available = false;
                    }

                    if (listener != null) {
                        listener.onDataChanged();
                    }
                }
            });
        }
    }
}
