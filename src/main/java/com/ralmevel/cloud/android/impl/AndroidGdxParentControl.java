/*
 * Adapts a native parent-control manager for the Gdx side and caches what that manager reports.
 * Every call into the native manager goes through ProxyNativePC, which posts the call to the given
 * Android Handler and returns at once. Completions are wrapped so that their results come back
 * through GdxUtils.postRunnable. The native manager's events arrive in nativeListener, which
 * stores each new value in a cached field and then forwards the event to proxyListener, all inside
 * a runnable handed to runOnGdxThread. Getters answer only from those fields, so they return null
 * until the matching event has come in.
 */
package com.ralmevel.cloud.android.impl;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.ParentControlLevels.Level;
import com.galleza.ralmevel.api.entity2.ParentControlStatus2;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.parent.BaseParentControlManager;
import com.ralmevel.cloud.managers.parent.IParentControlManager;
import com.ralmevel.cloud.managers.parent.ParentBaseException;
import com.ralmevel.cloud.managers.parent.PinNotSetException;
import com.ralmevel.cloud.managers.utils.BoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultObjectCompletion;

import java.util.ArrayList;
import java.util.List;

public class AndroidGdxParentControl extends BaseParentControlManager {
    /**
     * Log tag used when a posted native call throws a checked exception.
     */
    private static final String TAG = AndroidGdxParentControl.class.getSimpleName();
    /**
     * Always the ProxyNativePC built in the constructor, never the raw manager, so every call made
     * through this field is posted to the handler.
     */
    @NonNull
    private final IParentControlManager nativePC;

    /**
     * Last status delivered by onUpdated, and null until the first one. A non-forced requestState
     * answers from it, and needHideAdult reads it.
     */
    @Nullable
    private ParentControlStatus2 parentControlStatus;
    /**
     * Replaced as a whole on each onLevelsUpdated. This same list instance is what proxyListener
     * and non-forced requestLevels callers receive, so what they hold changes with later updates.
     */
    private final List<Level> levels = new ArrayList<>();

    /**
     * These four fields hold the values last reported by onLevelChanged, onBlockedChannelChanged,
     * onEnabledChanged and onServerPinRetrieved; each stays null until its event arrives.
     */
    @Nullable
    private String blockLevel;
    @Nullable
    private List<Long> blockedChannels;
    @Nullable
    private Boolean isEnabled;
    @Nullable
    private String serverPIN;

    /**
     * Each callback does its field write and its forward to proxyListener inside one runnable
     * given to runOnGdxThread, and the write comes first. A listener that reads the getters while
     * handling the event therefore sees the new value.
     */
    private final IParentControlManager.Listener nativeListener = new IParentControlManager.Listener() {

        @Override
        public void onPinValidated(final IParentControlManager manager, final boolean success, final long validTimeEndMs) {
            runOnGdxThread(new Runnable() {
                @Override
                public void run() {
                    // A successful check records validTimeEndMs as the inherited sessionEndTime,
                    // and a failure sets it to -1. In both cases the event is forwarded with the
                    // original arguments.
                    if (success) {
                        sessionEndTime = validTimeEndMs;
                    } else {
                        sessionEndTime = -1;
                    }
                    proxyListener.onPinValidated(manager, success, validTimeEndMs);
                }
            });
        }

        @Override
        public void onUpdated(final IParentControlManager manager, final ParentControlStatus2 status) {
            runOnGdxThread(new Runnable() {
                @Override
                public void run() {
                    parentControlStatus = status;
                    // Forwards this adapter, not the native manager, as the source. onPinUpdated
                    // and onLevelsUpdated do the same, while the other callbacks pass the native
                    // manager argument on unchanged.
                    proxyListener.onUpdated(AndroidGdxParentControl.this, parentControlStatus);
                }
            });
        }

        @Override
        public void onPinUpdated(final IParentControlManager manager, final String pin) {
            runOnGdxThread(new Runnable() {
                @Override
                public void run() {
                    // No field is cached for the new PIN; serverPIN changes only through
                    // onServerPinRetrieved.
                    proxyListener.onPinUpdated(AndroidGdxParentControl.this, pin);
                }
            });
        }

        @Override
        public void onLevelsUpdated(final IParentControlManager manager, final List<Level> levels) {
            runOnGdxThread(new Runnable() {
                @Override
                public void run() {
                    // Clear followed by addAll keeps the list instance that earlier callers were
                    // given, instead of swapping the reference.
                    AndroidGdxParentControl.this.levels.clear();
                    AndroidGdxParentControl.this.levels.addAll(levels);
                    proxyListener.onLevelsUpdated(AndroidGdxParentControl.this, AndroidGdxParentControl.this.levels);
                }
            });
        }

        @Override
        public void onBlockedChannelChanged(final IParentControlManager manager, final List<Long> newBlockedChannels) {
            runOnGdxThread(new Runnable() {
                @Override
                public void run() {
                    // Stores the reference it received, and getBlockedChannelIds hands back that
                    // same reference.
                    blockedChannels = newBlockedChannels;
                    proxyListener.onBlockedChannelChanged(manager, newBlockedChannels);
                }
            });
        }

        @Override
        public void onLevelChanged(final IParentControlManager manager, final String newLevel) {
            runOnGdxThread(new Runnable() {
                @Override
                public void run() {
                    // getLevel returns this value directly, so it is only as current as the last
                    // onLevelChanged.
                    blockLevel = newLevel;
                    proxyListener.onLevelChanged(manager, newLevel);
                }
            });
        }

        @Override
        public void onEnabledChanged(final IParentControlManager manager, final Boolean isEnabled) {
            runOnGdxThread(new Runnable() {
                @Override
                public void run() {
                    // Stored as a Boolean, so isEnabled can report null before the first event.
                    AndroidGdxParentControl.this.isEnabled = isEnabled;
                    proxyListener.onEnabledChanged(manager, isEnabled);
                }
            });
        }

        @Override
        public void onServerPinRetrieved(final IParentControlManager manager, final String serverPIN) {
            runOnGdxThread(new Runnable() {
                @Override
                public void run() {
                    // checkPinExists answers from this value from now on instead of asking the
                    // native manager.
                    AndroidGdxParentControl.this.serverPIN = serverPIN;
                    proxyListener.onServerPinRetrieved(manager, serverPIN);
                }
            });
        }
    };

    public AndroidGdxParentControl(@NonNull Handler handler, @NonNull IParentControlManager nativePC) {
        // Even addListener goes through the handler, so nativeListener is attached only once the
        // handler runs that post, not before the constructor returns.
        this.nativePC = new ProxyNativePC(handler, nativePC);
        this.nativePC.addListener(nativeListener);
    }

    /**
     * Both API notification hooks are empty here; the cached fields change only through
     * nativeListener.
     */
    @Override
    protected void handleApiResponse(NotificationMessage notif) {
    }

    @Override
    protected void handleApiError(NotificationMessage notif) {
    }

    @Override
    public void dispose() {
        // removeListener is only posted, so nativeListener stays attached until the handler runs
        // it, while super.dispose() runs at once on the calling thread. Callbacks already handed
        // to runOnGdxThread can still reach proxyListener after this.
        nativePC.removeListener(nativeListener);
        super.dispose();
    }

    @Override public void requestState(boolean force, ResultObjectCompletion<ParentControlStatus2> completion) {
        // Without force, a status already delivered by onUpdated is returned with successful true
        // and no error. Otherwise a non-silent, no-retry request goes to the native manager. The
        // completion's result does not update parentControlStatus; only a later onUpdated does.
        if (parentControlStatus == null || force) {
            requestState(false, false, completion);
        } else if (completion != null) {
            completion.onCompleted(parentControlStatus, true, null);
        }
    }

    @Override public void requestLevels(boolean force, ResultObjectCompletion<List<Level>> completion) {
        // levels is created with the object and never null. An empty list counts as not yet
        // received, so without force only a non-empty local list is answered directly.
        if (levels.isEmpty() || force) {
            // Forwards as non-silent without retry, the same as requestState.
            requestLevels(false, false, completion);
        } else if (completion != null) {
            completion.onCompleted(levels, true, null);
        }
    }

    @Override public void requestState(boolean silent, boolean allowRetry, ResultObjectCompletion<ParentControlStatus2> completion) {
        // The completion passed down is the Gdx wrapper, so its result is delivered through
        // GdxUtils.postRunnable rather than on the handler's thread.
        nativePC.requestState(silent, allowRetry, wrapObjectCompletion(completion));
    }

    @Override public void requestLevels(boolean silent, boolean allowRetry, ResultObjectCompletion<List<Level>> completion) {
        nativePC.requestLevels(silent, allowRetry, wrapObjectCompletion(completion));
    }

    @Override public void checkPin(String pin, boolean checkAlways, BoolCompletion completion) {
        // The PIN is checked only by the native manager; nothing here compares it with serverPIN.
        nativePC.checkPin(pin, checkAlways, wrapCompletion(completion));
    }

    @Override
    public void updatePin(String newPin, BoolCompletion completion) throws ParentBaseException {
        // A ParentBaseException from the native call is not thrown here. ProxyNativePC catches it
        // on the handler thread and passes it to the completion with successful false.
        nativePC.updatePin(newPin, wrapCompletion(completion));
    }

    @Override public void checkSessionActive(BoolCompletion completion) {
        // While the inherited session is still active, the answer is given at once and
        // synchronously, bypassing both the handler and the Gdx wrapper. completion must then be
        // non-null, because it is called without a check. Otherwise the native manager decides.
        if (internalSessionIsActive()) {
            completion.onCompleted(true, null);
        } else {
            nativePC.checkSessionActive(wrapCompletion(completion));
        }
    }

    @Override
    public void checkPinExists(ResultBoolCompletion completion) {
        // Once onServerPinRetrieved has stored a value, the answer comes from it directly: the
        // result is false only for the empty string, and successful is true. While serverPIN is
        // null, the native manager is asked. As in checkSessionActive, this cached branch calls
        // completion unwrapped and without a null check.
        if (serverPIN != null) {
            completion.onCompleted(!"".equals(serverPIN), true, null);
        } else {
            nativePC.checkPinExists(wrapBoolCompletion(completion));
        }
    }

    @Override public void prepare(boolean force) {
        // Posted to the handler with no completion, so no result or failure reaches the caller.
        nativePC.prepare(force);
    }

    @Override public void setLevel(String level, BoolCompletion completion) throws PinNotSetException {
        nativePC.setLevel(level, wrapCompletion(completion));
    }

    /**
     * Answers from the cached field rather than from nativePC, whose getters throw. The same holds
     * for getBlockedChannelIds and isEnabled below.
     */
    @Override public String getLevel() {
        return blockLevel;
    }

    @Override public void setBlockedChannelIds(List<Long> ids, BoolCompletion completion) throws PinNotSetException {
        nativePC.setBlockedChannelIds(ids, wrapCompletion(completion));
    }

    @Override public List<Long> getBlockedChannelIds() {
        return blockedChannels;
    }

    @Override public void setEnabled(boolean isEnabled, BoolCompletion completion) throws PinNotSetException {
        nativePC.setEnabled(isEnabled, wrapCompletion(completion));
    }

    @Override public Boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public Boolean needHideAdult() {
        // Null until a status has arrived; after that, the status's own flag.
        return parentControlStatus != null ? parentControlStatus.isHideAdultContent() : null;
    }

    /**
     * A null completion stays null, so the native side sees no completion. Otherwise the result is
     * redirected through GdxUtils.postRunnable. The three wrap methods differ only in the
     * completion type they handle.
     */
    protected BoolCompletion wrapCompletion(BoolCompletion completion) {
        return completion != null ? new BoolCompletionGdxProxy(completion) : null;
    }

    protected ResultBoolCompletion wrapBoolCompletion(ResultBoolCompletion completion) {
        return completion != null? new ResultBoolCompletionGdxProxy(completion) : null;
    }

    protected <T> ResultObjectCompletion<T> wrapObjectCompletion(ResultObjectCompletion<T> result) {
        return result != null ? new ResultObjectCompletionGdxProxy<T>(result) : null;
    }

    /**
     * Listener events are handed to GdxUtils.postRunnable; because this method is protected, it
     * can be overridden to send them elsewhere.
     */
    protected void runOnGdxThread(@NonNull Runnable runnable) {
        GdxUtils.postRunnable(runnable);
    }

    /**
     * Captures the arguments as finals and replays them inside a posted runnable, so the wrapped
     * completion runs later and not on the thread that completed.
     */
    private static class BoolCompletionGdxProxy implements BoolCompletion {
        @NonNull
        private final BoolCompletion proxed;

        private BoolCompletionGdxProxy(@NonNull BoolCompletion proxed) {
            this.proxed = proxed;
        }

        @Override
        public void onCompleted(final boolean successful, final Exception exception) {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    proxed.onCompleted(successful, exception);
                }
            });
        }
    }

    /**
     * Same posting pattern as above, for completions that carry a result object.
     */
    private static class ResultObjectCompletionGdxProxy<T> implements ResultObjectCompletion<T> {
        @NonNull
        private final ResultObjectCompletion<T> proxed;

        private ResultObjectCompletionGdxProxy(@NonNull ResultObjectCompletion<T> proxed) {
            this.proxed = proxed;
        }

        @Override
        public void onCompleted(final T result, final boolean successful, final Exception error) {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    proxed.onCompleted(result, successful, error);
                }
            });
        }
    }

    /**
     * Same posting pattern, for completions that carry a boolean result.
     */
    private static class ResultBoolCompletionGdxProxy implements ResultBoolCompletion {
        @NonNull
        private final ResultBoolCompletion proxed;

        private ResultBoolCompletionGdxProxy(@NonNull ResultBoolCompletion proxed) {
            this.proxed = proxed;
        }

        @Override
        public void onCompleted(final boolean result, final boolean successful, final Exception exception) {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    proxed.onCompleted(result, successful, exception);
                }
            });
        }
    }

    /**
     * Each requesting or mutating method only posts the call to handler and returns. The real
     * call, and any exception from it, happen later on the handler's thread. Handler runs
     * undelayed posts in the order they were made, so calls reach the native manager in call
     * order.
     */
    private class ProxyNativePC implements IParentControlManager {
        @NonNull
        private final Handler handler;
        @NonNull
        private final IParentControlManager proxed;

        private ProxyNativePC(@NonNull Handler handler, @NonNull IParentControlManager proxed) {
            this.handler = handler;
            this.proxed = proxed;
        }

        @Override
        public void requestState(final boolean force, final ResultObjectCompletion<ParentControlStatus2> completion) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    proxed.requestState(force, completion);
                }
            });
        }

        @Override
        public void requestLevels(final boolean force, final ResultObjectCompletion<List<Level>> completion) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    proxed.requestLevels(force, completion);
                }
            });
        }

        @Override
        public void requestState(final boolean silent, final boolean allowRetry, final ResultObjectCompletion<ParentControlStatus2> completion) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    proxed.requestState(silent, allowRetry, completion);
                }
            });
        }

        @Override
        public void requestLevels(final boolean silent, final boolean allowRetry, final ResultObjectCompletion<List<Level>> completion) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    proxed.requestLevels(silent, allowRetry, completion);
                }
            });
        }

        @Override
        public void checkPin(final String pin, final boolean checkAlways, final BoolCompletion completion) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    proxed.checkPin(pin, checkAlways, completion);
                }
            });
        }

        @Override
        public void updatePin(final String newPin, final BoolCompletion completion) throws ParentBaseException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The checked exception can only be caught inside the runnable, so it is
                    // logged and turned into a failed completion. When the call comes from the
                    // outer class, completion is already the Gdx wrapper, so this failure is
                    // posted as well.
                    try {
                        proxed.updatePin(newPin, completion);
                    } catch (ParentBaseException e) {
                        Log.e(TAG, "updatePin", e);
                        if (completion != null) {
                            completion.onCompleted(false, e);
                        }
                    }
                }
            });
        }

        @Override
        public void checkSessionActive(final BoolCompletion completion) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    proxed.checkSessionActive(completion);
                }
            });
        }

        @Override
        public void checkPinExists(final ResultBoolCompletion completion) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    proxed.checkPinExists(completion);
                }
            });
        }

        @Override
        public void prepare(final boolean force) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    proxed.prepare(force);
                }
            });
        }

        @Override
        public void setLevel(final String level, final BoolCompletion completion) throws PinNotSetException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Same catch-and-report as updatePin; setBlockedChannelIds and setEnabled
                    // below follow it too.
                    try {
                        proxed.setLevel(level, completion);
                    } catch (PinNotSetException e) {
                        Log.e(TAG, "setLevel", e);
                        if (completion != null) {
                            completion.onCompleted(false, e);
                        }
                    }
                }
            });
        }

        /**
         * A synchronous read cannot be answered through a post, so every getter here throws. The
         * outer class reads its cached fields instead and never calls these getters.
         */
        @Override
        public String getLevel() {
            throw new RuntimeException("Not allowed");
        }

        @Override
        public void setBlockedChannelIds(final List<Long> ids, final BoolCompletion completion) throws PinNotSetException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        proxed.setBlockedChannelIds(ids, completion);
                    } catch (PinNotSetException e) {
                        Log.e(TAG, "setBlockedChannelIds", e);
                        if (completion != null) {
                            completion.onCompleted(false, e);
                        }
                    }
                }
            });
        }

        @Override
        public List<Long> getBlockedChannelIds() {
            throw new RuntimeException("Not allowed");
        }

        @Override
        public void setEnabled(final boolean isEnabled, final BoolCompletion completion) throws PinNotSetException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        proxed.setEnabled(isEnabled, completion);
                    } catch (PinNotSetException e) {
                        Log.e(TAG, "setEnabled", e);
                        if (completion != null) {
                            completion.onCompleted(false, e);
                        }
                    }
                }
            });
        }

        @Override
        public Boolean isEnabled() {
            throw new RuntimeException("Not allowed");
        }

        @Override
        public Boolean needHideAdult() {
            throw new RuntimeException("Not allowed");
        }

        @Override
        public void addListener(final IParentControlManager.Listener listener) {
            // Registration is queued behind any calls posted before it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    proxed.addListener(listener);
                }
            });
        }

        @Override
        public void removeListener(final IParentControlManager.Listener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    proxed.removeListener(listener);
                }
            });
        }

        @Override
        public void dispose() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    proxed.dispose();
                }
            });
        }
    }
}
