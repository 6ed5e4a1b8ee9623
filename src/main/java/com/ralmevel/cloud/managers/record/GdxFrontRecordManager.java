/*
 * Forwards every request to a native IRecordManager and mirrors that manager's state for the GDX
 * side. Each request is posted to mainQueue and run there against the native manager, with its
 * completion wrapped together with gdxQueue. State flows back the other way: the native manager's
 * listener events pass through a ProxyListener, which copies the bag and builds a new record list
 * at once, then posts delivery to gdxQueue. There nativePCListener updates records, nDVR, me and
 * the local bag, and re-fires the event to this manager's own listeners. The mirrors lag the
 * native state by that queued hop and stay null until the first matching event.
 */
package com.ralmevel.cloud.managers.record;

import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Device;
import com.galleza.ralmevel.api.entity.Record;
import com.galleza.ralmevel.api.entity2.Device2;
import com.ralmevel.cloud.managers.utils.BoolCompletion;
import com.ralmevel.cloud.managers.utils.GdxQueue;
import com.ralmevel.cloud.managers.utils.IQueue;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultObjectCompletion;
import com.ralmevel.cloud.managers.utils.proxy.ProxyBoolCompletion;
import com.ralmevel.cloud.managers.utils.proxy.ProxyResultBoolCompletion;
import com.ralmevel.cloud.managers.utils.proxy.ProxyResultObjectCompletion;

public class GdxFrontRecordManager extends BaseRecordManager {

    /**
     * A shared singleton queue; listener events reach this manager through it, and wrapped
     * completions are built with it.
     */
    protected final IQueue gdxQueue = GdxQueue.instance;
    protected final IRecordManager nativeRecordManger;
    protected final IQueue mainQueue;
    /**
     * Local mirror of the native bag; it is refilled only by replace and is never handed to the
     * native manager.
     */
    private final PartialRecordBag partialRecordBag = new PartialRecordBag();
    private final IRecordManager.Listener nativeProxyListener;
    /**
     * Runs on gdxQueue after ProxyListener has taken its snapshots. Each handler updates one
     * mirror field and re-fires to proxyListener, passing on the native manager as the source
     * rather than this front manager.
     */
    private final IRecordManager.Listener nativePCListener = new IRecordManager.Listener() {
        @Override
        public void partialChanged(IRecordManager recodManager, PartialRecordBag recordArray) {
            // replace copies every entry again, so the local bag never shares entry objects with
            // the copy handed over by ProxyListener.
            partialRecordBag.replace(recordArray);
            proxyListener.partialChanged(recodManager, partialRecordBag);
        }

        @Override
        public void recordChanged(IRecordManager recodManager, Record.RecordList records) {
            GdxFrontRecordManager.this.records = records;
            proxyListener.recordChanged(recodManager, records);
        }

        @Override
        public void deviceUpdated(IRecordManager recodManager, Device nDVR) {
            GdxFrontRecordManager.this.nDVR = nDVR;
            proxyListener.deviceUpdated(recodManager, nDVR);
        }

        @Override
        public void meUpdated(IRecordManager recodManager, Device2 me) {
            GdxFrontRecordManager.this.me = me;
            proxyListener.meUpdated(recodManager, me);
        }
    };

    private Record.RecordList records;
    private Device nDVR;
    private Device2 me;

    public GdxFrontRecordManager(IRecordManager nativeRecordManager, IQueue mainQueue) {
        super();
        this.nativeRecordManger = nativeRecordManager;
        this.mainQueue = mainQueue;
        // Built in the constructor body because it needs gdxQueue and nativePCListener, which the
        // field initializers have already set by this point; registering with the native manager
        // is the last step.
        nativeProxyListener = new ProxyListener(gdxQueue, nativePCListener);
        nativeRecordManager.addListener(nativeProxyListener);
    }

    @Override
    public void addRecordByLcn(final long channel_lcn_id, final long start, final long duration, final ResultBoolCompletion completion) {
        // The native call is made on mainQueue, not on the caller's thread; every request method
        // below follows the same pattern.
        mainQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                nativeRecordManger.addRecordByLcn(channel_lcn_id, start, duration, wrapResultBool(completion));
            }
        });
    }

    @Override
    public void addSeriesRecordByLcn(final long channel_lcn_id, final long start, final long duration, final ResultBoolCompletion completion) {
        mainQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                nativeRecordManger.addSeriesRecordByLcn(channel_lcn_id, start, duration, wrapResultBool(completion));
            }
        });
    }

    @Override
    public void cancelRecord(final long recordId, final BoolCompletion completion) {
        mainQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                nativeRecordManger.cancelRecord(recordId, wrapBool(completion));
            }
        });
    }

    @Override
    public void cancelSeriesRecord(final long recordId, final BoolCompletion completion) {
        mainQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                nativeRecordManger.cancelSeriesRecord(recordId, wrapBool(completion));
            }
        });
    }

    @Override
    public void requestSchedule(final boolean force, final boolean silent, final boolean allowRetry, final ResultObjectCompletion<Record.RecordList> completion) {
        mainQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                nativeRecordManger.requestSchedule(force, silent, allowRetry, wrapObjectCompletion(completion));
            }
        });
    }

    @Override
    public void requestDevices(final boolean force, final boolean silent, final boolean allowRetry, final ResultObjectCompletion<Device> completion) {
        mainQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                nativeRecordManger.requestDevices(force, silent, allowRetry, wrapObjectCompletion(completion));
            }
        });
    }

    @Override
    public void requestMe(final boolean force, final boolean silent, final boolean allowRetry, final ResultObjectCompletion<Device2> completion) {
        mainQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                nativeRecordManger.requestMe(force, silent, allowRetry, wrapObjectCompletion(completion));
            }
        });
    }

    /**
     * These getters read the mirrors, which change only when queued events run on gdxQueue.
     */
    @Override
    public PartialRecordBag getPartialRecordBag() {
        return partialRecordBag;
    }

    @Override
    public Record.RecordList getRecordList() {
        return records;
    }

    @Override
    public Device2 getMyDevice() {
        return me;
    }

    /**
     * This manager sends no queries of its own; results arrive instead through the native
     * manager's completions and listener events.
     */
    @Override
    protected void handleResponse(NotificationMessage msg) {

    }

    @Override
    protected void handleError(NotificationMessage msg) {

    }

    /**
     * A null completion is passed on as null, so the native manager gets no completion; a non-null
     * one is wrapped together with gdxQueue.
     */
    protected ResultBoolCompletion wrapResultBool(ResultBoolCompletion completion) {
        return completion != null ? new ProxyResultBoolCompletion(gdxQueue, completion) : null;
    }

    protected BoolCompletion wrapBool(BoolCompletion completion) {
        return completion != null ? new ProxyBoolCompletion(gdxQueue, completion) : null;
    }

    protected <T> ResultObjectCompletion<T> wrapObjectCompletion(ResultObjectCompletion<T> completion) {
        return completion != null ? new ProxyResultObjectCompletion<T>(gdxQueue, completion) : null;
    }

    /**
     * Moves listener events from the thread the native manager calls on onto queue.
     */
    protected static final class ProxyListener implements IRecordManager.Listener {

        private final IQueue queue;
        private final Listener listener;

        public ProxyListener(IQueue queue, Listener listener) {
            this.queue = queue;
            this.listener = listener;
        }

        @Override
        public void partialChanged(final IRecordManager recodManager, PartialRecordBag recordArray) {
            // The bag is copied entry by entry before queueing, so later changes to the native bag
            // do not alter what the listener receives.
            final PartialRecordBag newArray = new PartialRecordBag(recordArray);
            queue.enqueue(new Runnable() {
                @Override
                public void run() {
                    listener.partialChanged(recodManager, newArray);
                }
            });
        }

        @Override
        public void recordChanged(final IRecordManager recodManager, Record.RecordList records) {
            // A new RecordList is built from records at call time, before the hop to queue.
            final Record.RecordList recordList = new Record.RecordList(records);
            queue.enqueue(new Runnable() {
                @Override
                public void run() {
                    listener.recordChanged(recodManager, recordList);
                }
            });
        }

        @Override
        public void deviceUpdated(final IRecordManager recodManager, Device nDVR) {
            // The device is passed on by reference; no copy is made.
            final Device d = nDVR;
            queue.enqueue(new Runnable() {
                @Override
                public void run() {
                    listener.deviceUpdated(recodManager, d);
                }
            });
        }

        @Override
        public void meUpdated(final IRecordManager recodManager, Device2 me) {
            final Device2 myDevice = me;
            queue.enqueue(new Runnable() {
                @Override
                public void run() {
                    listener.meUpdated(recodManager, myDevice);
                }
            });
        }

    }


}
