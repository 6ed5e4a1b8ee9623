/*
 * Holds the shared request plumbing for parental control. It builds each server request through
 * the API facade, tags it with this instance and receives the replies as Observer notifications.
 * The registration in the constructor is what routes replies into update(), which splits them into
 * successful and failed messages for the two abstract handlers a subclass supplies. Listeners are
 * reached through one fan-out proxy, and sessionEndTime is the session clock that subclasses set
 * and internalSessionIsActive reads; dispose undoes the registration.
 */
package com.ralmevel.cloud.managers.parent;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.ParentControlLevels;
import com.galleza.ralmevel.api.entity.Result;
import com.galleza.ralmevel.api.entity2.ParentControlAnswer2;
import com.galleza.ralmevel.api.query.Query;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.sis.util.collection.WeakHashSet;

public abstract class BaseParentControlManager implements ITranslate, IParentControlManager, Observer {
    /**
     * Listeners are held in the Apache SIS WeakHashSet, which keeps its elements through weak
     * references, so registering does not keep a listener alive; a caller must hold its own
     * reference to it.
     */
    protected final Set<Listener> listeners = new WeakHashSet<>(Listener.class);
    /**
     * Every notification goes through this proxy, which loops over the live set on each call, so
     * listeners added later are reached too.
     */
    protected final Listener proxyListener = new ForListener(listeners);

    protected final ApiFacade apiFacade = ApiFacade.api();

    /**
     * Wall-clock end of the PIN session in milliseconds; -1 means no session has been opened or
     * the last one was cancelled.
     */
    protected long sessionEndTime = -1;

    /**
     * Registering here is what makes update() receive API notifications from construction until
     * dispose.
     */
    public BaseParentControlManager() {
        apiFacade.register(this);
    }

    @Override
    public void dispose() {
        apiFacade.unregister(this);
    }

    /**
     * Builds the state request, tags it with this manager and sends it; subclasses store
     * completions against the returned Query. silent and allowRetry go to the builder unchanged.
     */
    protected Query internalGetStateQuery(boolean silent, boolean allowRetry) {
        Query.QueryBuilder query = ApiQuery.getParentControl().tag(this)
                .silent(silent)
                .allowRetry(allowRetry);

        return apiFacade.lighthouseRequest(query, ParentControlAnswer2.class);
    }

    protected Query internalGetLevelsQuery(boolean silent, boolean allowRetry) {
        Query.QueryBuilder query = ApiQuery.getParentControlLevels().tag(this)
                .silent(silent)
                .allowRetry(allowRetry);
        return apiFacade.lighthouseRequest(query, ParentControlLevels.class);
    }

    /**
     * The reply to a PIN check is read as a plain Result, not as a status answer.
     */
    protected Query internalCheckPinQuery(String pin) {
        Query.QueryBuilder query = ApiQuery.getPinValidate(pin).tag(this);
        return apiFacade.lighthouseRequest(query, Result.class);
    }

    protected Query internalUpdatePinQuery(String oldPin, String newPin) {
        Query.QueryBuilder queryBuilder = ApiQuery.getPinChange(oldPin, newPin).tag(this);
        return apiFacade.lighthouseRequest(queryBuilder, Result.class);
    }

    protected Query internalSetLevelQuery(String newLevel, String pin) {
        Query.QueryBuilder query = ApiQuery.sendLevelChange(newLevel, pin).tag(this);
        return apiFacade.lighthouseRequest(query, ParentControlAnswer2.class);
    }

    /**
     * Sends the ids as one comma-separated string: [5, 12] becomes "5,12" and an empty list
     * becomes an empty string; a null list fails on iterator().
     */
    protected Query internalUpdateBlockedChannels(List<Long> blockedChannels, String pin) {
        String blockedIds = StringUtils.join(blockedChannels.iterator(), ",");

        Query.QueryBuilder query = ApiQuery.getUpdateBlockedChannels(blockedIds, pin).tag(this);
        return apiFacade.lighthouseRequest(query, ParentControlAnswer2.class);
    }

    protected Query internalSetEnabled(boolean isEnabled, String pin) {
        // The enabled flag is sent as a number: true as 1, false as 0.
        Query.QueryBuilder query = ApiQuery.getStateChange(isEnabled ? 1 : 0, pin).tag(this);
        return apiFacade.lighthouseRequest(query, ParentControlAnswer2.class);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Keys are looked up against the runtime class, so a subclass resolves texts under its own
     * class.
     */
    @Override
    public String tr(String... path) {
        return LF.tr(getClass(), path);
    }

    @Override
    public String trd(String defaultValue, String... path) {
        return LF.trd(getClass(), defaultValue, path);
    }

    /**
     * Notifications from any other sender, or carrying any other object, are ignored.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (ApiFacade.isSender(observable) && o instanceof NotificationMessage) {
            NotificationMessage msg = (NotificationMessage) o;
            if (msg.successful)
                handleApiResponse(msg);
            else
                handleApiError(msg);
        }
    }

    /**
     * Active only while an end time is set and now has not passed it; with an end of now + 60000
     * the session counts as active for 60 seconds, including the exact end millisecond.
     */
    protected boolean internalSessionIsActive() {
        return sessionEndTime != -1 && System.currentTimeMillis() <= sessionEndTime;
    }

    protected abstract void handleApiError(final NotificationMessage msg);

    protected abstract void handleApiResponse(final NotificationMessage msg);

    private class PinResultData {
        public final ResultBoolCompletion completion;
        public final String pin;
        public final Query query;

        private PinResultData(ResultBoolCompletion completion, String pin, Query query) {
            this.completion = completion;
            this.pin = pin;
            this.query = query;
        }
    }
}
