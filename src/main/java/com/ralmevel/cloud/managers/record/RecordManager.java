/*
 * Keeps a local mirror of records, partial recording state and device info, filled by a listener
 * registered on a front IRecordManager, and answers record queries from that mirror. Add and
 * cancel requests go to the front manager with callbacks wrapped so observers are notified on
 * success. setFrontRecordManager must run before prepare or any request, and setChannelList before
 * schedule-based lookups, which otherwise throw IllegalStateException. prepare asks the front
 * manager for schedule, own-device and device data, which arrive later through the listener.
 */
package com.ralmevel.cloud.managers.record;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Device;
import com.galleza.ralmevel.api.entity.Record;
import com.galleza.ralmevel.api.entity.Schedule;
import com.galleza.ralmevel.api.entity2.Device2;
import com.ralmevel.cloud.managers.BaseManager;
import com.ralmevel.cloud.managers.utils.BoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;

public class RecordManager extends BaseManager {

    private static final String LOG_TAG = RecordManager.class.getSimpleName();

    /**
     * Final and refilled only in place by the listener, so a list returned by getRecords keeps
     * seeing later updates.
     */
    private final Record.RecordList recordList = new Record.RecordList();
    private final IRecordManager.PartialRecordBag partialRecordArray = new IRecordManager.PartialRecordBag();

    private Device2 myDevice;
    private Device nDVR;

    private Channel.ChannelsList mChannelList = null;

    private IRecordManager frontRecordManager;

    /**
     * Receives pushed updates from the front manager; only a record-list change triggers
     * fireNotify, while partial, device and own-device updates are stored without notifying.
     */
    private final IRecordManager.Listener listener = new IRecordManager.Listener() {
        @Override
        public void partialChanged(IRecordManager manager, IRecordManager.PartialRecordBag newRecords) {
            partialRecordArray.replace(newRecords);
        }

        @Override
        public void recordChanged(IRecordManager manager, Record.RecordList records) {
            // Clearing first drops records the new list no longer has; reusing the same instance
            // keeps references already handed out by getRecords valid.
            recordList.clear();
            recordList.addAll(records);
            fireNotify();
        }

        @Override
        public void deviceUpdated(IRecordManager manager, Device device) {
            nDVR = device;
        }

        @Override
        public void meUpdated(IRecordManager manager, Device2 me) {
            myDevice = me;
        }

    };

    public RecordManager(ApiFacade apiAccessor) {
        super(apiAccessor);
        this.checkTag = true;
    }

    public void setFrontRecordManager(IRecordManager frontRecordManager) {
        this.frontRecordManager = frontRecordManager;
        // Each call adds the listener to the given manager; this must come before prepare and the
        // request methods, which all dereference frontRecordManager.
        this.frontRecordManager.addListener(listener);
    }

    public Record.RecordList getRecords() {
        return recordList;
    }

    @Deprecated
    public Record getRecord(long recording_id) {
        Record newRecord = new Record();
        newRecord.id = recording_id;

        int index = recordList.indexOf(newRecord);
        return index != -1 ? recordList.get(index) : newRecord;
    }

    public Record getRecordById(long recordId) {
        return recordList.getRecordById(recordId);
    }

    @Override
    public void prepare(boolean checkTag, boolean needUpdate) {
        // Each request passes null for its callback, so the results are picked up by the listener
        // rather than here.
        this.frontRecordManager.requestSchedule(true, checkTag, needUpdate, null);
        this.frontRecordManager.requestMe(true, checkTag, needUpdate, null);
        this.frontRecordManager.requestDevices(true, checkTag, needUpdate, null);
    }

    public boolean hasRecord(Schedule schedule) {
        Record record = getRecord(schedule);
        return record != null ? hasRecord(record) : false;
    }

    /**
     * Prefers the partial data entry's isRecording flag; without one it reports whether the full
     * list holds a record with this id, for example false for an id never recorded.
     */
    public Boolean getRecordState(long recordId) {
        IRecordManager.PartialRecordData data = this.partialRecordArray.getDataById(recordId);
        return data != null ? data.isRecording : Boolean.valueOf(recordList.containsRecordById(recordId));
    }

    /**
     * Same precedence as getRecordState, but keyed by the schedule's start time and the lcn
     * resolved from the channel list, which must already be set.
     */
    public Boolean hasRecordState(Schedule schedule) {
        Boolean result = null;

        long lcn = this.mChannelList.getLcnByEpgChannelId(schedule.getChannelID());
        IRecordManager.PartialRecordData data = this.partialRecordArray.getDataFromSchedule(schedule, lcn);
        if (data != null) {
            result = data.isRecording;
        } else {
            Record record = getRecord(schedule);
            result = (record != null) ? hasRecord(record) : false;
        }

        return result;
    }

    public boolean hasSerialRecord(Schedule schedule) {
        Record record = getRecord(schedule);
        return record != null ? hasSerialRecord(record) : false;
    }

    /**
     * Matches with a probe record holding the start time and lcn via indexOf, so Record equality
     * decides the match. Returns null when no stored record matches, and the blank probe when
     * schedule is null.
     */
    public Record getRecord(Schedule schedule) {
        Record record = new Record();
        if (schedule != null) {
            record.schedule_time = schedule.start;
            if (mChannelList != null) {
                long lcn = this.mChannelList.getLcnByEpgChannelId(schedule.getChannelID());
                record.lcn = lcn;

                int index = recordList.indexOf(record);
                record = index != -1 ? recordList.get(index) : null;
            } else {
                throw new IllegalStateException("Need set channel list");
            }
        }


        return record;
    }


    public Record getRecord(long lcn, long startTime) {
        return recordList.getRecord(lcn, startTime);
    }

    public boolean hasRecord(Record record) {
        return recordList.contains(record);
    }

    public boolean hasSerialRecord(Record record) {

        int index = recordList.indexOf(record);
        // A record found in the list reports its own recur flag; one not found counts as not
        // serial.
        boolean result = index != -1 ? recordList.get(index).recur : false;
        return result;
    }

    public boolean canRecord() {
        Device2 device = myDevice;
        boolean result = device != null &&
                device.platform != null &&
                device.platform.operator != null ?
                device.platform.operator.npvr : false;
        return result;
    }



    public void requestAddRecordByLcn(long channel_lcn_id, long start, long duration,
            ResultBoolCompletion completion) {
        // Wrapping lets observers refresh after a successful add, before the caller's callback
        // runs.
        frontRecordManager.addRecordByLcn(channel_lcn_id, start, duration,
                wrapResultBoolCompletion(completion));
    }

    public void requestAddSerialRecordByLcn(long channel_lcn_id, long start, long duration,
            ResultBoolCompletion completion) {
        frontRecordManager.addSeriesRecordByLcn(channel_lcn_id, start, duration,
                wrapResultBoolCompletion(completion));
    }


    public void requestCancelRecord(long recordId, BoolCompletion completion) {
        this.frontRecordManager.cancelRecord(recordId, wrapBoolCompletion(completion));
    }

    public void requestCancelRecord(Schedule schedule, BoolCompletion completion) {
        Record record = getRecord(schedule);
        if (record != null) {
            this.frontRecordManager.cancelRecord(record.id, wrapBoolCompletion(completion));
        } else {
            // No stored record for the schedule means nothing to cancel, so success is reported
            // immediately and observers are not notified.
            completion.onCompleted(true, null);
        }
    }

    public void requestCancelSerialRecord(long record_id, BoolCompletion completion) {
        this.frontRecordManager.cancelSeriesRecord(record_id, wrapBoolCompletion(completion));
    }

    public void setChannelList(Channel.ChannelsList channelList) {
        this.mChannelList = channelList;
    }

    public void requestCancelSerialRecord(Schedule schedule, BoolCompletion completion) {
        Record record = getRecord(schedule);
        if (record != null) {
            // Goes through the id overload so the callback is wrapped there.
            requestCancelSerialRecord(record.id, completion);
        } else {
            completion.onCompleted(true, null);
        }
    }

    // Notifies observers on success, then forwards to the original callback.
    private ResultBoolCompletion wrapResultBoolCompletion(final ResultBoolCompletion origin) {
        return new ResultBoolCompletion() {
            @Override
            public void onCompleted(boolean result, boolean successful, Exception exception) {
                if (successful) {
                    fireNotify();
                }

                // The caller's callback runs whether or not the request succeeded, after any
                // notification.
                origin.onCompleted(result, successful, exception);
            }
        };
    }

    // Notifies observers on success, then forwards to the original callback.
    private BoolCompletion wrapBoolCompletion(final BoolCompletion origin) {
        return new BoolCompletion() {
            @Override
            public void onCompleted(boolean successful, Exception exception) {
                if (successful) {
                    fireNotify();
                }

                origin.onCompleted(successful, exception);
            }
        };
    }

    @Override
    protected void handleResponse(NotificationMessage msg) {}

    @Override
    protected void handleError(NotificationMessage msg) {}

}
