/*
 * Implements the parental control manager on top of the base request plumbing, keeping local
 * copies of the server status, the server PIN and the available levels. Each request method sends
 * a query and, when given a completion, parks it in blockStorage under that query. Replies are
 * handled on the thread chosen by runOnMainThread, where state and listeners are updated first and
 * the parked completion is released last, so completions see the refreshed fields. Requested
 * changes are kept in request* fields so the getters report them at once, until the matching
 * server reply clears them. Changes that need a PIN send activePIN, which checkPin sets.
 */
package com.ralmevel.cloud.managers.parent;

import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.ParentControlLevels;
import com.galleza.ralmevel.api.entity2.ParentControlAnswer2;
import com.galleza.ralmevel.api.entity2.ParentControlStatus2;
import com.galleza.ralmevel.api.query.Query;
import com.ralmevel.cloud.managers.utils.BoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultObjectCompletion;
import com.ralmevel.cloud.utils.CompletionBlockStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseRunnableParentControlManager extends BaseParentControlManager implements Observer {
    /**
     * Levels from the last levels reply; cleared and refilled in place, so a list handed out by
     * requestLevels changes along with it.
     */
    private final List<ParentControlLevels.Level> levels = new ArrayList<>();
    /**
     * Holds completions keyed by their query until a reply for that query is passed to
     * tryToComplete.
     */
    private final CompletionBlockStorage blockStorage = new CompletionBlockStorage();

    /**
     * PIN last passed to checkPin or set by a successful PIN change; sent with every change
     * request.
     */
    private String activePIN;
    /**
     * PIN as reported by the server: null until the first state reply, empty when no PIN is set.
     * fetchedServerPIN and hasPIN tell these two cases apart.
     */
    private String serverPIN;
    /**
     * New PIN awaiting the server's answer; copied to activePIN and serverPIN only when the change
     * succeeds.
     */
    private String pendingNewPIN;
    private ParentControlStatus2 parentControlStatus;
    /**
     * Values asked for but not yet confirmed; a non-null one overrides parentControlStatus in the
     * getters. An error reply leaves them in place.
     */
    private String requestLevel;
    private Boolean requestIsEnabled;
    private List<Long> requestBlockedChannels;

    /**
     * Answers from the cached status when there is one and force is false; otherwise asks the
     * server with silent and allowRetry both false.
     */
    @Override
    public void requestState(boolean force, final ResultObjectCompletion<ParentControlStatus2> completion) {
        if (parentControlStatus == null || force) {
            requestState(false, false, completion);
        } else {
            if (completion != null)
                completion.onCompleted(parentControlStatus, true, null);
        }
    }

    /**
     * Same cache rule as requestState, with an empty list counting as not fetched.
     */
    @Override
    public void requestLevels(boolean force, final ResultObjectCompletion<List<ParentControlLevels.Level>> completion) {
        if (levels.isEmpty() || force) {
            requestLevels(false, false, completion);
        } else {
            if (completion != null)
                completion.onCompleted(levels, true, null);
        }
    }

    /**
     * Without a completion the request is still sent, and its reply only updates state and
     * listeners.
     */
    @Override
    public void requestState(boolean silent, boolean allowRetry, final ResultObjectCompletion<ParentControlStatus2> completion) {
        Query query = internalGetStateQuery(silent, allowRetry);
        if (completion != null) {
            blockStorage.add(query, new CompletionBlockStorage.Completion() {
                @Override
                public void onMessage(NotificationMessage msg) {
                    if (msg.successful) {
                        ParentControlAnswer2 ans = (ParentControlAnswer2) msg.response;
                        completion.onCompleted(ans.status, msg.successful, msg.error);
                    } else {
                        completion.onCompleted(null, msg.successful, msg.error);
                    }
                }
            });
        }
    }

    @Override
    public void requestLevels(boolean silent, boolean allowRetry, final ResultObjectCompletion<List<ParentControlLevels.Level>> completion) {
        Query query = internalGetLevelsQuery(silent, allowRetry);
        if (completion != null) {
            blockStorage.add(query, new CompletionBlockStorage.Completion() {
                @Override
                public void onMessage(NotificationMessage msg) {
                    if (msg.successful) {
                        ParentControlLevels parentControlLevels = (ParentControlLevels) msg.response;
                        // On success the error argument is always null.
                        completion.onCompleted(parentControlLevels.levels, msg.successful, null);
                    } else {
                        completion.onCompleted(null, msg.successful, msg.error);
                    }
                }
            });
        }
    }

    /**
     * A PIN that differs from activePIN cancels any open session before it is stored. If a session
     * is still open and checkAlways is false, the completion gets true and nothing is sent;
     * otherwise the server validates the PIN, and the session is opened in handleApiResponse
     * before the completion runs. Example: with a session open for 1234, checkPin("5678", false)
     * ends the session and sends a validation request.
     */
    @Override
    public void checkPin(String pin, boolean checkAlways, final BoolCompletion completion) {
        if (internalSessionIsActive()) {
            if (!StringUtils.equals(activePIN, pin))
                sessionEndTime = -1;
        }
        // Stored before validation, so later change requests send this PIN even if the server
        // rejects it.
        this.activePIN = pin;
        if (internalSessionIsActive() && !checkAlways) {
            if (completion != null)
                completion.onCompleted(true, null);
            return;
        }

        Query query = internalCheckPinQuery(pin);
        if (completion != null)
        blockStorage.add(query, new CompletionBlockStorage.Completion() {
            @Override
            public void onMessage(NotificationMessage msg) {
                completion.onCompleted(msg.successful, msg.error);
            }
        });
    }

    /**
     * If the server has a PIN but none has been entered, the completion gets false with a
     * PinNotSetException and nothing is sent. Otherwise the new PIN must be exactly four digits:
     * "123" fails the length test and "12a4" the digit test, each throwing InvalidPinException. A
     * null newPin fails with NullPointerException at the length test.
     */
    @Override
    public void updatePin(String newPin, final BoolCompletion completion) throws InvalidPinException {
        if (StringUtils.isEmpty(activePIN) && hasPIN()) {
            if (completion != null)
                completion.onCompleted(false, new PinNotSetException(tr("pin_not_set")));
            return;
        }
        if (newPin.length() != 4)
            throw new InvalidPinException(String.format(tr("invalid_pin"), String.valueOf(4)));
        if (StringUtils.isNotEmpty(newPin) && !StringUtils.isNumeric(newPin))
            throw new InvalidPinException(String.format(tr("invalid_pin"), String.valueOf(4)));
        // Kept until the change reply arrives; a second call before then replaces it.
        this.pendingNewPIN = newPin;
        Query query = internalUpdatePinQuery(activePIN, newPin);
        if (completion != null) {
            blockStorage.add(query, new CompletionBlockStorage.Completion() {
                @Override
                public void onMessage(NotificationMessage msg) {
                    completion.onCompleted(msg.successful, msg.error);
                }
            });
        }
    }

    /**
     * completion is called directly, so it must not be null; listeners also get the current state
     * and end time.
     */
    @Override
    public void checkSessionActive(BoolCompletion completion) {
        boolean isActive = internalSessionIsActive();
        completion.onCompleted(isActive, null);
        proxyListener.onPinValidated(this,isActive, sessionEndTime);
    }

    /**
     * completion must not be null. The answer is whether serverPIN is non-empty. If the state was
     * never fetched, a state request is sent first, and its reply sets serverPIN before the parked
     * completion reads it.
     */
    @Override
    public void checkPinExists(final ResultBoolCompletion completion) {
        if (fetchedServerPIN()) {
            completion.onCompleted(StringUtils.isNotEmpty(serverPIN), true, null);
        } else {
            Query query = internalGetStateQuery(false, false);
            blockStorage.add(query, new CompletionBlockStorage.Completion() {
                @Override
                public void onMessage(NotificationMessage msg) {
                    completion.onCompleted(StringUtils.isNotEmpty(serverPIN), msg.successful, msg.error);
                }
            });
        }
    }

    /**
     * Fills both caches without completions; with force false each request is sent only when its
     * cache is empty.
     */
    @Override public void prepare(boolean force) {
        requestState(force, null);
        requestLevels(force, null);
    }

    /**
     * Throws only when the server reports a PIN and none has been entered. Before the first state
     * reply serverPIN is null, so the request goes out with whatever activePIN holds, possibly
     * null.
     */
    @Override public void setLevel(String level, final BoolCompletion completion) throws PinNotSetException {
        if (activePIN == null && hasPIN())
            throw new PinNotSetException(tr("pin_not_set"));

        // Recorded before sending so getLevel reports the requested level at once.
        this.requestLevel = level;
        Query query = internalSetLevelQuery(level, activePIN);
        if (completion != null) {
            blockStorage.add(query, new CompletionBlockStorage.Completion() {
                @Override
                public void onMessage(NotificationMessage msg) {
                    completion.onCompleted(msg.successful, msg.error);
                }
            });
        }
    }

    @Override
    public String getLevel() {
        // Pending requested level first, then the server status, else null.
        return requestLevel != null ? requestLevel : parentControlStatus != null ? parentControlStatus.level : null;
    }

    @Override public void setBlockedChannelIds(List<Long> ids, final BoolCompletion completion) throws PinNotSetException {
        if (activePIN == null && hasPIN())
            throw new PinNotSetException(tr("pin_not_set"));

        // The caller's list is kept as given and returned by getBlockedChannelIds until the reply
        // arrives.
        this.requestBlockedChannels = ids;
        Query query = internalUpdateBlockedChannels(ids, activePIN);
        if (completion != null) {
            blockStorage.add(query, new CompletionBlockStorage.Completion() {
                @Override
                public void onMessage(NotificationMessage msg) {
                    completion.onCompleted(msg.successful, msg.error);
                }
            });
        }
    }

    @Override
    public List<Long> getBlockedChannelIds() {
        return requestBlockedChannels != null ? requestBlockedChannels : parentControlStatus != null ? parentControlStatus.channels : null;
    }

    @Override public void setEnabled(boolean isEnabled, final BoolCompletion completion) throws PinNotSetException {
        if (activePIN == null && hasPIN())
            throw new PinNotSetException(tr("pin_not_set"));

        this.requestIsEnabled = isEnabled;
        Query query = internalSetEnabled(isEnabled, activePIN);
        if (completion != null) {
            blockStorage.add(query, new CompletionBlockStorage.Completion() {
                @Override
                public void onMessage(NotificationMessage msg) {
                    completion.onCompleted(msg.successful, msg.error);
                }
            });
        }
    }

    @Override public Boolean isEnabled() {
        return requestIsEnabled != null ? requestIsEnabled : parentControlStatus != null ? parentControlStatus.state : null;
    }

    @Override
    public Boolean needHideAdult() {
        // null until a state reply has arrived.
        return parentControlStatus != null ? parentControlStatus.isHideAdultContent() : null;
    }

    private boolean fetchedServerPIN() {
        return this.serverPIN != null;
    }

    private boolean hasPIN() {
        return StringUtils.isNotEmpty(this.serverPIN);
    }

    /**
     * Replaces serverPIN and the status from the answer, then notifies listeners. The getters run
     * after the caller has cleared its own request field, so listeners get server values unless a
     * different change is still pending.
     */
    private void handlePCResponse(NotificationMessage msg) {
        ParentControlAnswer2 ans = (ParentControlAnswer2) msg.response;
        this.serverPIN = ans.pin;
        this.parentControlStatus = ans.status;
        proxyListener.onUpdated(this, ans.status);
        proxyListener.onServerPinRetrieved(this, this.serverPIN);
        proxyListener.onBlockedChannelChanged(this, getBlockedChannelIds());
        proxyListener.onEnabledChanged(this, isEnabled());
        proxyListener.onLevelChanged(this, getLevel());
    }

    /**
     * All state changes happen inside the posted runnable, on the thread that runOnMainThread
     * uses.
     */
    @Override
    protected void handleApiResponse(final NotificationMessage msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                switch (msg.query.id) {
                    case 8289: // parent control state
                        handlePCResponse(msg);
                        break;
                    case 8290: // blocked channels update
                        requestBlockedChannels = null;
                        handlePCResponse(msg);
                        break;
                    case 8292: // enabled state change
                        requestIsEnabled = null;
                        handlePCResponse(msg);
                        break;
                    case 8291: // level change
                        requestLevel = null;
                        handlePCResponse(msg);
                        break;
                    case 8288: // available levels
                        levels.clear();
                        levels.addAll(((ParentControlLevels) msg.response).levels);
                        proxyListener.onLevelsUpdated(BaseRunnableParentControlManager.this, levels);
                        break;
                    case 8294: // pin validation
                        // Opens a session of SESSION_TIME from now: a reply handled at time 1000
                        // sets the end to 61000.
                        if (msg.successful)
                            sessionEndTime = System.currentTimeMillis() + SESSION_TIME;
                        proxyListener.onPinValidated(BaseRunnableParentControlManager.this, internalSessionIsActive(), sessionEndTime);
                        break;
                    case 8293: // pin change
                        if (msg.successful) {
                            // The new PIN becomes both the PIN sent with later changes and the PIN
                            // the server is known to have.
                            activePIN = pendingNewPIN;
                            serverPIN = pendingNewPIN;
                            proxyListener.onPinUpdated(BaseRunnableParentControlManager.this, pendingNewPIN);
                        }
                        break;
                }
                // Runs after the switch so a completion sees the state and listener updates made
                // for its reply.
                blockStorage.tryToComplete(msg);
            }
        });
    }

    /**
     * Errors change no cached or pending state; only the parked completion for that query is
     * released.
     */
    @Override
    protected void handleApiError(final NotificationMessage msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                blockStorage.tryToComplete(msg);
            }
        });
    }

    /**
     * Decides the thread on which replies are handled; every state change and completion caused by
     * a reply runs through it.
     */
    protected abstract void runOnMainThread(Runnable runnable);
}
