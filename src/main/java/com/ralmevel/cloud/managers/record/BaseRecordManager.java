/*
 * Base for record managers. On construction it registers with the ApiFacade as an Observer and
 * sends recording queries tagged with itself. update passes only notifications carrying that tag
 * to the subclass's handleResponse or handleError, chosen by the success flag. Listeners are held
 * weakly, and proxyListener lets subclasses notify all of them with one call. dispose undoes the
 * registration.
 */
package com.ralmevel.cloud.managers.record;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Device;
import com.galleza.ralmevel.api.entity.Record;
import com.galleza.ralmevel.api.entity.Result;
import com.galleza.ralmevel.api.entity2.Device2;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.utils.Disposable;

import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.sis.util.collection.WeakHashSet;

public abstract class BaseRecordManager implements IRecordManager, Observer, Disposable {

    /**
     * Apache SIS WeakHashSet holds listeners by weak references, so a caller must keep its
     * listener reachable or it may stop receiving events.
     */
    protected final Set<Listener> listeners = new WeakHashSet<>(Listener.class);
    /**
     * Subclasses call this single object to reach every registered listener.
     */
    protected final Listener proxyListener = new ForListener(listeners);

    protected final ApiFacade mApi = ApiFacade.api();

    public BaseRecordManager() {
        // After this, update is called for API notifications. Until dispose runs, the facade keeps
        // this manager registered.
        mApi.register(this);
    }

    @Override
    public void dispose() {
        mApi.unregister(this);
    }

    /**
     * Add a listener to Record Manager.
     *
     * @param listener Listener to be added.
     */
    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a listener from Record Manager.
     *
     * @param listener Listener to be removed.
     */
    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    protected Query internalRequestAddRecordByLcn(Device nDVR, long channel_lcn_id, long start, long duration) {
        // Tagging with this is what lets update recognise the reply. The reply is parsed as
        // Record.RecordAddResult.
        Query.QueryBuilder query = ApiQuery.rdvrSetSheduleByLcn(nDVR.id, channel_lcn_id, start, duration).tag(this);
        return mApi.lighthouseRequest(query, Record.RecordAddResult.class);
    }

    protected Query internalRequestSeriesAddRecordByLcn(Device nDVR, long channel_lcn_id, long start, long duration) {
        Query.QueryBuilder query = ApiQuery.rdvrSetSerialSheduleByLcn(nDVR.id, channel_lcn_id, start, duration).tag(this);
        return mApi.lighthouseRequest(query, Record.RecordAddResult.class);
    }

    protected Query internalRequestCancelRecord(long recordId) {
        Query.QueryBuilder query = ApiQuery.rdvrCancel(recordId).tag(this);
        // The reply to a cancel is parsed as a plain Result.
        return mApi.lighthouseRequest(query, Result.class);

    }

    public Query internalRequestCancelSerialRecord(long record_id){
        Query.QueryBuilder query = ApiQuery.rdvrCancelRecur(record_id).tag(this);
        return mApi.lighthouseRequest(query, Result.class);
    }

    protected Query internalRequestSchedule(boolean silent, boolean allowRetry) {
        // Uses lighthouseRequest2, which takes no result class. The silent and allowRetry options
        // go onto the builder before the tag is set.
        return mApi.lighthouseRequest2(ApiQuery.rdvrGetSchedules()
                .silent(silent).allowRetry(allowRetry)
                .tag(this));
    }

    protected Query internalRequestDevices(boolean silent, boolean allowRetry) {
        final Query.QueryBuilder queryDevices = ApiQuery.rdvrDevices()
                .silent(silent).allowRetry(allowRetry)
                .tag(this);
        return mApi.lighthouseRequest2(queryDevices);
    }

    protected Query internalRequestMe(boolean silent, boolean allowRetry) {
        return mApi.lighthouseRequest2(ApiQuery.getMyDevice()
                .silent(silent).allowRetry(allowRetry)
                .tag(this));
    }

    @Override
    public void update(Observable observable, Object o) {

        // Notifications from other Observables are ignored.
        if (ApiFacade.isSender(observable)) {
            NotificationMessage msg = (NotificationMessage) o;

            // Compares by identity, so replies to queries from any other manager instance are
            // skipped, even if they are the same kind of request.
            if (msg.tag == this) {
                if (msg.successful) {
                    handleResponse(msg);
                } else {
                    handleError(msg);
                }
            }

        }

    }

    protected abstract void handleError(NotificationMessage msg);

    protected abstract void handleResponse(NotificationMessage msg);

    /**
     * Iterates the live set it was given, so listeners added after construction are reached as
     * well. Each callback runs in turn on every listener in the set.
     */
    protected final static class ForListener implements Listener {
        final Set<Listener> listeners;

        private ForListener(Set<Listener> listeners) {
            this.listeners = listeners;
        }

        @Override
        public void partialChanged(IRecordManager manager, PartialRecordBag newArray) {
            for (Listener listener : listeners) {
                listener.partialChanged(manager, newArray);
            }
        }

        @Override
        public void recordChanged(IRecordManager manager, Record.RecordList records) {
            for (Listener listener : listeners) {
                listener.recordChanged(manager, records);
            }
        }

        @Override
        public void deviceUpdated(IRecordManager manager, Device devices) {
            for (Listener listener : listeners) {
                listener.deviceUpdated(manager, devices);
            }
        }

        @Override
        public void meUpdated(IRecordManager manager, Device2 me) {
            for (Listener listener : listeners) {
                listener.meUpdated(manager, me);
            }
        }
    }

}
