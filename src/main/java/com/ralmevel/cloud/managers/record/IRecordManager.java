/*
 * Defines the record manager contract: cached getters, add and cancel requests, and refresh
 * requests that report through completions, plus a listener for state changes. PartialRecordData
 * describes one record add, possibly still waiting for the server. PartialRecordBag holds such
 * entries and finds them by query reference, by record id, or by channel, start and duration.
 * BaseRunnableRecordManager keeps an entry in the bag while its add is in flight and fills in
 * recordId and isRecording when the answer arrives.
 */
package com.ralmevel.cloud.managers.record;

import com.galleza.ralmevel.api.entity.Device;
import com.galleza.ralmevel.api.entity.Record;
import com.galleza.ralmevel.api.entity.Schedule;
import com.galleza.ralmevel.api.entity2.Device2;
import com.galleza.ralmevel.api.query.Query;
import com.ralmevel.cloud.managers.utils.BoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultObjectCompletion;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public interface IRecordManager {

    PartialRecordBag getPartialRecordBag();

    Record.RecordList getRecordList();

    Device2 getMyDevice();

    void addRecordByLcn(long channel_lcn_id, long start, long duration, ResultBoolCompletion completion);

    void addSeriesRecordByLcn(long channel_lcn_id, long start, long duration, ResultBoolCompletion completion);

    void cancelRecord(long recordId, BoolCompletion completion);

    void cancelSeriesRecord(long recordId, BoolCompletion completion);

    /**
     * force skips any cached value; with force false, BaseRunnableRecordManager answers from its
     * cache when it has one.
     */
    void requestSchedule(boolean force, boolean silent, boolean allowRetry, ResultObjectCompletion<Record.RecordList> completion);

    void requestDevices(boolean force, boolean silent, boolean allowRetry, ResultObjectCompletion<Device> completion);

    void requestMe(boolean force, boolean silent, boolean allowRetry, ResultObjectCompletion<Device2> completion);

    void addListener(Listener l);

    void removeListener(Listener l);

    interface Listener {

        void partialChanged(IRecordManager recodManager, PartialRecordBag recordArray);

        void recordChanged(IRecordManager recodManager, Record.RecordList records);

        void deviceUpdated(IRecordManager recodManager, Device nDVR);

        void meUpdated(IRecordManager recodManager, Device2 nDVR);

    }

    class PartialRecordData {

        public long channelLcnId;
        public long start;
        public long duration;
        /**
         * Stays 0 until an add response supplies recording_id.
         */
        public long recordId;
        /**
         * Null until an add response has been handled.
         */
        public Boolean isRecording;

        /**
         * Compared by reference in getDataFromQuery; copies share the same Query object, so
         * lookups work on copies too.
         */
        public Query query;

        public PartialRecordData() {
        }

        /**
         * Copies field by field; the query reference is shared, not duplicated.
         */
        public PartialRecordData(PartialRecordData other) {
            this.channelLcnId = other.channelLcnId;
            this.start = other.start;
            this.duration = other.duration;
            this.recordId = other.recordId;
            this.isRecording = other.isRecording;
            this.query = other.query;

        }
    }

    public class PartialRecordBag {

        /**
         * PartialRecordData overrides neither equals nor hashCode, so the set compares entries by
         * identity: two entries with equal fields both stay, and a copy never matches its
         * original.
         */
        private final Set<PartialRecordData> items;

        public PartialRecordBag() {
            items = new HashSet<PartialRecordData>();
        }

        /**
         * Copies each entry; only the Query references are shared with other.
         */
        public PartialRecordBag(PartialRecordBag other) {
            items = new HashSet<PartialRecordData>(other.items.size());
            for (PartialRecordData d : other.items) {
                items.add(new PartialRecordData(d));
            }
        }

        public void add(PartialRecordData data) {
            items.add(data);
        }

        public void remove(PartialRecordData data) {
            items.remove(data);
        }

        public void clear() {
            items.clear();
        }

        /**
         * Clears first and then copies, so other must not be this bag, or the loop would run over
         * an already emptied set.
         */
        public void replace(PartialRecordBag other) {
            items.clear();
            for (PartialRecordData d : other.items) {
                items.add(new PartialRecordData(d));
            }
        }

        public void removeRecordId(long recordId) {
            PartialRecordData itemToDelete = null;

            // Scanning continues after a match, so with several entries of the same id only the
            // last one seen is removed; HashSet iteration order is not defined.
            for (PartialRecordData d : items) {
                if (d.recordId == recordId) {
                    itemToDelete = d;
                }
            }
            if (itemToDelete != null) {
                items.remove(itemToDelete);
            }
        }

        public PartialRecordData getDataFromQuery(Query query) {
            PartialRecordData data = null;

            for (PartialRecordData d : items) {
                if (d.query == query) {
                    data = d;
                    break;
                }
            }
            return data;
        }


        public PartialRecordData getDataById(long recordId) {
            PartialRecordData data = null;

            // Returns the first match; entries still waiting have recordId 0, so an id of 0 can
            // return any one of them.
            for (PartialRecordData d : items) {
                if (d.recordId == recordId) {
                    data = d;
                    break;
                }
            }
            return data;
        }

        public PartialRecordData getDataFromSchedule(Schedule schedule, long lcn) {
            PartialRecordData data = null;

            for (PartialRecordData d : items) {
                // Start and duration must equal the schedule's values exactly.
                if (d.channelLcnId == lcn && d.start == schedule.start && d.duration == schedule.duration) {
                    data = d;
                    break;
                }
            }
            return data;
        }

        /**
         * Works as find-or-create: an entry with the same channel, start and duration is returned
         * as is; otherwise a new one with recordId 0 and no query is added and returned.
         */
        public PartialRecordData createData(long channel_lcn_id, long start, long duration) {
            PartialRecordData data = null;

            for (PartialRecordData d : items) {
                if (d.channelLcnId == channel_lcn_id && d.start == start && d.duration == duration) {
                    data = d;
                    break;
                }
            }
            if (data == null) {
                data = new PartialRecordData();
                data.channelLcnId = channel_lcn_id;
                data.start = start;
                data.duration = duration;
                items.add(data);
            }
            return data;
        }


    }

}
