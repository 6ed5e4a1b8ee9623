/*
 * Declares the parental control manager contract: cached or forced fetches of the status and the
 * available levels, PIN checks that open a timed session, PIN changes, and PIN-guarded changes to
 * level, blocked channels and enabled state, all reporting through completions. Getters return
 * local values that may be null before the first fetch. Observers implement Listener, and
 * ForListener fans each call out to every listener in an iterable, so a manager can notify all of
 * them through one object.
 */
package com.ralmevel.cloud.managers.parent;

import com.galleza.ralmevel.api.entity.ParentControlLevels;
import com.galleza.ralmevel.api.entity2.ParentControlStatus2;
import com.badlogic.gdx.utils.Disposable;
import com.ralmevel.cloud.managers.utils.BoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultObjectCompletion;

import java.util.List;

public interface IParentControlManager extends Disposable {
    /**
     * Session length in milliseconds: 1 * 60 * 1000 = 60000, one minute.
     */
    public static final int SESSION_TIME = 1 * 60 * 1000;

    /**
     * silent and allowRetry are passed to the request; the force overload below may answer from a
     * cache instead.
     */
    void requestState(boolean silent, boolean allowRetry, ResultObjectCompletion<ParentControlStatus2> completion);
    void requestState(boolean force, ResultObjectCompletion<ParentControlStatus2> completion);

    void requestLevels(boolean silent, boolean allowRetry, ResultObjectCompletion<List<ParentControlLevels.Level>> completion);
    void requestLevels(boolean force, ResultObjectCompletion<List<ParentControlLevels.Level>> completion);

    void checkPin(String pin, boolean checkAlways, BoolCompletion completion);

    /**
     * Declared with the base exception so implementations may throw any subtype.
     */
    void updatePin(String newPin, BoolCompletion completion) throws ParentBaseException;

    void checkSessionActive(BoolCompletion completion);

    void checkPinExists(ResultBoolCompletion completion);

    void prepare(boolean force);

    void setLevel(String level, BoolCompletion completion) throws PinNotSetException;

    String getLevel();

    void setBlockedChannelIds(List<Long> value, BoolCompletion completion) throws PinNotSetException;

    List<Long> getBlockedChannelIds();

    Boolean isEnabled();

    void setEnabled(boolean isEnabled, BoolCompletion completion) throws PinNotSetException;

    void addListener(Listener listener);

    void removeListener(Listener listener);

    Boolean needHideAdult();

    /**
     * Callbacks from a manager; each call carries the manager that sent it, so one listener can
     * serve several managers.
     */
    public interface Listener {
        /**
         * In the shown implementation expirationTimeMs is the wall-clock session end, or -1 when
         * no session is open.
         */
        void onPinValidated(IParentControlManager manager, boolean success, long expirationTimeMs);

        void onUpdated(IParentControlManager manager, ParentControlStatus2 status);

        void onPinUpdated(IParentControlManager manager, String pin);

        void onLevelsUpdated(IParentControlManager manager, List<ParentControlLevels.Level> levels);

        void onBlockedChannelChanged(IParentControlManager manager, List<Long> newBlockedChannels);

        void onLevelChanged(IParentControlManager manager, String newLevel);

        void onEnabledChanged(IParentControlManager manager, Boolean isEnabled);

        void onServerPinRetrieved(IParentControlManager manager, String serverPIN);
    }

    public class ForListener implements Listener {
        /**
         * Iterated anew on each call, so the listeners reached follow the iterable's current
         * contents.
         */
        private final Iterable<Listener> listeners;

        public ForListener(Iterable<Listener> listeners) {
            this.listeners = listeners;
        }

        @Override
        public void onPinValidated(IParentControlManager manager, boolean success, long expirationTimeMs) {
            for (Listener l : listeners) l.onPinValidated(manager, success, expirationTimeMs);
        }

        @Override
        public void onUpdated(IParentControlManager manager, ParentControlStatus2 status) {
            for (Listener l : listeners) l.onUpdated(manager, status);
        }

        @Override
        public void onPinUpdated(IParentControlManager manager, String pin) {
            for (Listener l : listeners) l.onPinUpdated(manager, pin);
        }

        @Override
        public void onLevelsUpdated(IParentControlManager manager, List<ParentControlLevels.Level> levels) {
            for (Listener l : listeners) l.onLevelsUpdated(manager, levels);
        }

        @Override
        public void onBlockedChannelChanged(IParentControlManager manager, List<Long> newBlockedChannels) {
            for (Listener l : listeners) l.onBlockedChannelChanged(manager, newBlockedChannels);
        }

        @Override
        public void onLevelChanged(IParentControlManager manager, String newLevel) {
            for (Listener l : listeners) l.onLevelChanged(manager, newLevel);
        }

        @Override
        public void onEnabledChanged(IParentControlManager manager, Boolean isEnabled) {
            for (Listener l : listeners) l.onEnabledChanged(manager, isEnabled);
        }

        @Override
        public void onServerPinRetrieved(IParentControlManager manager, String serverPIN) {
            for (Listener l : listeners) l.onServerPinRetrieved(manager, serverPIN);
        }
    }
}
