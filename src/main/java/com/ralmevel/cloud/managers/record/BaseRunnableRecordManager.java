/*
 * Keeps a cache of the schedule, the virtual DVR from the device list and the caller's own device,
 * plus a bag of record adds that are still pending, and turns each request into a query through
 * the internal request methods. Each completion is stored in blockStorage against its query.
 * handleResponse and handleError then run on the thread chosen by runOnMainThread, update the
 * caches and the bag, notify proxyListener, and only after that hand the message to
 * blockStorage.tryToComplete. Adds need nDVR, which is set only once a devices response has been
 * handled, so a devices request must have succeeded before any add is sent.
 */
package com.ralmevel.cloud.managers.record;

import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Device;
import com.galleza.ralmevel.api.entity.Record;
import com.galleza.ralmevel.api.entity2.Device2;
import com.galleza.ralmevel.api.query.Query;
import com.ralmevel.cloud.managers.utils.BoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultObjectCompletion;
import com.ralmevel.cloud.utils.CompletionBlockStorage;

public abstract class BaseRunnableRecordManager extends BaseRecordManager {

    /**
     * Set only when a devices response is handled; both add methods refuse to send while it is
     * null or not a valid device.
     */
    private Device nDVR = null;
    private Device2 myDevice = null;
    private final PartialRecordBag partialRecordBag = new PartialRecordBag();
    /**
     * Null until the first schedule response is handled; while it is null, requestSchedule sends a
     * query even when force is false.
     */
    private Record.RecordList records = null;
    /**
     * Holds completions keyed by the query they wait for.
     */
    private final CompletionBlockStorage blockStorage = new CompletionBlockStorage();

    /**
     * Passes the live bag, not a copy, so listeners see any later change to it.
     */
    protected void onPartialRecordArrayUpdated() {
        proxyListener.partialChanged(this, partialRecordBag);
    }

    @Override
    public void addRecordByLcn(final long channel_lcn_id, final long start, final long duration, final ResultBoolCompletion completion) {
        // Without a usable device no query is sent and nothing is added; a non-null completion is
        // called at once with false, unsuccessful, and a RecordIsNotInitializedException.
        if (nDVR != null && nDVR.isValidDevice()) {
            final PartialRecordData d = new PartialRecordData();

            d.channelLcnId = channel_lcn_id;
            d.start = start;
            d.duration = duration;

            Query q = internalRequestAddRecordByLcn(nDVR, channel_lcn_id, start, duration);
            // The query object is kept on the entry so handleResponse and handleError can find the
            // entry again by reference when the message for it comes back.
            d.query = q;
            // The entry goes into the bag before any response arrives, so listeners see the add as
            // pending right away; its recordId stays 0 until the response fills it in.
            partialRecordBag.add(d);
            if (completion != null) {
                blockStorage.add(q, new CompletionBlockStorage.Completion() {
                    @Override
                    public void onMessage(NotificationMessage msg) {
                        boolean result = false;

                        // The result is true only for a successful message whose response is a
                        // RecordAddResult with a non-zero result: result 3 gives true, while
                        // result 0 or a failed message gives false.
                        if (msg.successful && msg.response instanceof Record.RecordAddResult) {
                            result = ((Record.RecordAddResult) msg.response).result != 0;
                        }
                        completion.onCompleted(result, msg.successful, msg.error);
                    }
                });
            }
            onPartialRecordArrayUpdated();
        } else {
            if(completion != null){
                completion.onCompleted(false, false, new RecordIsNotInitializedException());
            }
        }
    }

    @Override
    public void addSeriesRecordByLcn(final long channel_lcn_id, final long start, final long duration, final ResultBoolCompletion completion) {
        if (nDVR != null && nDVR.isValidDevice()) {
            final PartialRecordData d = new PartialRecordData();

            d.channelLcnId = channel_lcn_id;
            d.start = start;
            d.duration = duration;

            Query q = internalRequestSeriesAddRecordByLcn(nDVR, channel_lcn_id, start, duration);
            d.query = q;
            partialRecordBag.add(d);

            if (completion != null) {
                blockStorage.add(q, new CompletionBlockStorage.Completion() {
                    @Override
                    public void onMessage(NotificationMessage msg) {
                        // Gives the same outcome as the single add; a missing or different
                        // response type yields false.
                        Record.RecordAddResult r = msg.response instanceof Record.RecordAddResult
                                ? (Record.RecordAddResult) msg.response : null;
                        completion.onCompleted(r != null && r.result != 0, msg.successful, msg.error);
                    }
                });
            }
            onPartialRecordArrayUpdated();
        } else {
            if(completion != null){
                completion.onCompleted(false, false, new RecordIsNotInitializedException());
            }
        }
    }

    @Override
    public void cancelRecord(final long recordId, final BoolCompletion completion) {
        // The pending entry is dropped before the server answers, and no device check is made.
        // Entries still waiting for their add response have recordId 0, so an id of 0 would match
        // one of them.
        partialRecordBag.removeRecordId(recordId);
        Query q = internalRequestCancelRecord(recordId);
        if (completion != null) {
            blockStorage.add(q, new CompletionBlockStorage.Completion() {
                @Override
                public void onMessage(NotificationMessage msg) {
                    completion.onCompleted(msg.successful, msg.error);
                }
            });
        }
    }

    @Override
    public void cancelSeriesRecord(final long recordId, final BoolCompletion completion) {
        partialRecordBag.removeRecordId(recordId);
        Query q = internalRequestCancelSerialRecord(recordId);
        if (completion != null) {
            blockStorage.add(q, new CompletionBlockStorage.Completion() {
                @Override
                public void onMessage(NotificationMessage msg) {
                    completion.onCompleted(msg.successful, msg.error);
                }
            });
        }
    }

    @Override
    public void requestSchedule(boolean force, boolean silent, boolean allowRetry, final ResultObjectCompletion<Record.RecordList> completion) {
        // With a cached list and no force, the completion is called synchronously with success and
        // no error, and no query is sent.
        if (records != null && force == false) {
            if (completion != null) {
                completion.onCompleted(records, true, null);
            }
        } else {
            Query q = internalRequestSchedule(silent, allowRetry);

            if (completion != null) {
                blockStorage.add(q, new CompletionBlockStorage.Completion() {
                    @Override
                    public void onMessage(NotificationMessage msg) {
                        // This completion does not write the cache; for a schedule response,
                        // handleResponse has already stored the list before tryToComplete runs
                        // this.
                        Record.RecordList records = null;
                        if (msg.response instanceof Record.Records) {
                            records = ((Record.Records) msg.response).schedule;
                        }
                        completion.onCompleted(records, msg.successful, msg.error);
                    }
                });
            }
        }
    }

    @Override
    public void requestDevices(boolean force, boolean silent, boolean allowRetry, final ResultObjectCompletion<Device> completion) {
        if (nDVR != null && force == false) {
            if (completion != null) {
                completion.onCompleted(nDVR, true, null);
            }
        } else {
            Query q = internalRequestDevices(silent, allowRetry);
            if (completion != null) {
                blockStorage.add(q, new CompletionBlockStorage.Completion() {
                    @Override
                    public void onMessage(NotificationMessage msg) {
                        Device nDVR = null;
                        if (msg.response instanceof Device.DevicesResult) {
                            Device.DeviceList devices = ((Device.DevicesResult) msg.response).devices;
                            // Only the virtual DVR is taken from the list; the nDVR field itself
                            // is written by handleResponse, not here.
                            nDVR = devices.getVirtualDVR();
                        }
                        completion.onCompleted(nDVR, msg.successful, msg.error);
                    }
                });
            }
        }
    }

    @Override
    public void requestMe(boolean force, boolean silent, boolean allowRetry, final ResultObjectCompletion<Device2> completion) {
        // Follows the same cache rule as requestSchedule, using myDevice.
        if (myDevice != null && force == false) {
            if (completion != null) {
                completion.onCompleted(myDevice, true, null);
            }
        } else {
            Query q = internalRequestMe(silent, allowRetry);
            if (completion != null) {
                blockStorage.add(q, new CompletionBlockStorage.Completion() {
                    @Override
                    public void onMessage(NotificationMessage msg) {
                        Device2 device = null;
                        if (msg.response instanceof Device2.DeviceData) {
                            device = ((Device2.DeviceData) msg.response).data;
                        }
                        completion.onCompleted(device, msg.successful, msg.error);
                    }
                });

            }
        }
    }

    @Override
    public Record.RecordList getRecordList() {
        return records;
    }

    @Override
    public PartialRecordBag getPartialRecordBag() {
        return partialRecordBag;
    }

    @Override
    public Device2 getMyDevice() {
        return myDevice;
    }

    @Override
    protected void handleResponse(final NotificationMessage msg) {
        // Every cache write, listener call and completion happens inside this runnable, so they
        // all run on the thread that runOnMainThread posts to.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                switch (msg.query.id) {

                    // schedule
                    case 8203: {
                        records = ((Record.Records) msg.response).schedule;
                        // Listeners get the new list before the completion for this query runs,
                        // because tryToComplete is called after the switch.
                        proxyListener.recordChanged(BaseRunnableRecordManager.this, records);
                    }
                    break;
                    // single record added / series record added
                    case 8204:
                    case 8205:
                    case 8207: // cancelled: the schedule is refreshed as after an add
                    case 8208: {
                        if (msg.response instanceof Record.RecordAddResult) {
                            // The lookup is by query reference, so only an entry created by one of
                            // the add methods matches; for other queries d is null and only the
                            // notification and refresh below happen.
                            PartialRecordData d = partialRecordBag.getDataFromQuery(msg.query);
                            if (d != null) {
                                d.recordId = ((Record.RecordAddResult) msg.response).recording_id;
                                // isRecording becomes true only for id 8204 and false for the
                                // other three ids in this group; the entry stays in the bag after
                                // a success.
                                d.isRecording = (msg.query.id == 8204);
                            }
                        }
                        proxyListener.partialChanged(BaseRunnableRecordManager.this, partialRecordBag);
                        // Forces a silent refresh with no retry and no completion; its response
                        // lands in the schedule case above and replaces records.
                        requestSchedule(true, true, false, null);
                    }
                    break;
                    // devices
                    case 8206: {
                        Device.DeviceList devices = ((Device.DevicesResult) msg.response).devices;
                        // nDVR is replaced even when getVirtualDVR returns null, and a null value
                        // makes the add methods refuse again.
                        nDVR = devices.getVirtualDVR();
                        proxyListener.deviceUpdated(BaseRunnableRecordManager.this, nDVR);
                    }
                    break;
                    // own device
                    case 8321: {
                        Device2.DeviceData data = (Device2.DeviceData) msg.response;
                        myDevice = data.data;
                        proxyListener.meUpdated(BaseRunnableRecordManager.this, myDevice);
                    }
                    break;
                }
                // Ids outside the switch still reach their completion here, with no cache change.
                blockStorage.tryToComplete(msg);
            }
        });
    }

    @Override
    protected void handleError(final NotificationMessage msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Errors change no cache. A pending add entry for this query is dropped and
                // listeners are notified; then the waiting completion is called.
                PartialRecordData d = partialRecordBag.getDataFromQuery(msg.query);
                if (d != null) {
                    partialRecordBag.remove(d);
                    onPartialRecordArrayUpdated();
                }
                blockStorage.tryToComplete(msg);
            }
        });
    }

    /**
     * Subclasses choose the thread on which response and error handling runs.
     */
    protected abstract void runOnMainThread(Runnable runnable);

}
