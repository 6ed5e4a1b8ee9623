/*
 * Wraps an IParentControlManager implementation so that the rest of the app can query and change
 * parent control state: enabled flag, PIN, content level, blocked channels and hiding of adult
 * channels. setParentControlManagerImpl must be called first, because prepare and nearly every
 * query delegate to that implementation. An inner listener registered on the implementation caches
 * levels, current level and server PIN, and passes each event on to this manager's own listeners.
 * The enabled and hide-adult flags come from the implementation when it reports them, and
 * otherwise fall back to local copies that are kept in libGDX Preferences.
 */
package com.ralmevel.cloud.managers.parent;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.ParentControlLevels;
import com.galleza.ralmevel.api.entity2.ParentControlStatus2;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.ralmevel.cloud.managers.BaseManager;
import com.ralmevel.cloud.managers.utils.BoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.sis.util.collection.WeakHashSet;

/**
 * Parent control manager controls general operations, like query and change state of parent control, set PIN, etc.
 */
public class ParentControlManager extends BaseManager {

    private static final String TAG = ParentControlManager.class.getSimpleName();


    /**
     * Name of the Preferences store that both loadSettings and saveSettings open, so the two must
     * keep using the same name and keys.
     */
    private static final String PREF_NAME = "ParentControl";

    private static final String PREF_ENABLED = "enabled";

    private static final String PREF_HIDE_ADULT = "hideAdult";

    /**
     * Stays null until setParentControlManagerImpl runs, and every delegating method dereferences
     * it without a check.
     */
    private IParentControlManager parentControlManagerImpl;

    /**
     * Null until the implementation first reports onLevelsUpdated.
     */
    private List<ParentControlLevels.Level> levels;

    private String currentLevel;

    /**
     * Set only by onServerPinRetrieved, and read by hasPIN.
     */
    private String serverPIN;

    /**
     * Fallback used when the implementation returns null for enabled. It is loaded from
     * Preferences in prepare and refreshed in syncSettingsValues.
     */
    private boolean localEnabled = false;

    private boolean localHideAdultContent = false;

    /**
     * Apache SIS WeakHashSet holds its elements by weak references, so a listener that nothing
     * else keeps reachable can drop out of this set and stop getting events.
     */
    private final WeakHashSet<IParentControlManager.Listener> listeners = new WeakHashSet<>(IParentControlManager.Listener.class);
    /**
     * Sends each callback on to every listener currently in the set.
     */
    private final IParentControlManager.ForListener forListener = new IParentControlManager.ForListener(listeners);


    public ParentControlManager(ApiFacade apiAccessor) {
        super(apiAccessor);

        checkTag = true;
    }

    public boolean hasPIN() {
        // False both before any server PIN has arrived and when the server PIN is an empty string.
        return StringUtils.isNotEmpty(serverPIN);
    }

    @Override
    public void prepare(boolean silent, boolean allowRetry) {
        // Both requests pass a null completion, so their results reach this class only through the
        // inner listener. The loadSettings call after them changes only the local fallback flags.
        parentControlManagerImpl.requestState(silent, allowRetry, null);
        parentControlManagerImpl.requestLevels(silent, allowRetry, null);

        loadSettings();
    }

    @Override
    protected void handleError(NotificationMessage msg) {
    }

    @Override
    protected void handleResponse(NotificationMessage msg) {
    }

    /**
     * @return Whether Parent Control mode is enabled or not.
     */
    public boolean isEnabled() {
        Boolean implEnabled = parentControlManagerImpl.isEnabled();
        // A null from the implementation means its state is not known yet. In that case a value of
        // true saved on the last run is still returned.
        return implEnabled != null ? implEnabled : localEnabled;
    }

    /**
     * Check if given channel is blocked in parent control mode.
     *
     * @param id Id of the channel to be checked.
     * @return true if channel is blocked, false otherwise.
     */
    @Deprecated
    public boolean isChannelBlocked(long id) {
        List<Long> ids = parentControlManagerImpl.getBlockedChannelIds();
        // A null list counts as nothing blocked.
        return ids != null && ids.contains(id);
    }

    /**
     * Check if a content with given content level is allowed, i.e. the current selected parent control's content
     * level is not less than content's content level.
     *
     * @param contentLevel Content level of the content to be checked.
     * @return true if content is allowed, false otherwise.
     */
    @Deprecated
    public boolean isContentAllowed(int contentLevel) {
        boolean allowed = true;
        // Level 0 is always allowed. An empty or null current level also allows everything. For a
        // current level of "16", content of 12 returns true and content of 18 returns false. A
        // current level that is not numeric blocks all content above 0.
        if (contentLevel != 0) {
            String level = parentControlManagerImpl.getLevel();
            if (!StringUtils.isEmpty(level)) {
                try {
                    int ageLevel = Integer.parseInt(level);
                    if (contentLevel <= ageLevel) {
                        return allowed;
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
                allowed = false;
            }
        }
        return allowed;
    }

    @Deprecated
    public boolean isContentBlocked(int contentLevel) {
        return !isContentAllowed(contentLevel);
    }

    /**
     * Check if a content is blocked, because of current selected parent control's content level is less than content's
     * content level.
     *
     * @param movie Movie to be checked.
     * @return true if the movie is blocked, false otherwise.
     */
    @Deprecated
    public boolean isContentBlocked(Movie movie) {
        // Passes the movie's age rating into the int overload, so movie must not be null.
        return isContentBlocked(movie.getAgeRating());
    }

    /**
     * Update Blocked Channels.
     */
    @Deprecated
    public void sendUpdateBlockedChannels(List<SelectedChannelInfo> selectedChannelInfos, BoolCompletion completion) throws InvalidPinException, PinNotSetException {
        // Only entries marked selected contribute their ids, kept in input order. An input with
        // nothing selected sends an empty id list.
        List<Long> ids = new ArrayList<>(selectedChannelInfos.size());
        for (SelectedChannelInfo info : selectedChannelInfos) {
            if (info.isSelected()) {
                ids.add(info.getId());
            }
        }

        parentControlManagerImpl.setBlockedChannelIds(ids, completion);
    }

    /**
     * Turn on or off parent control.
     * @param aNewState True if enabled, false if disabled.
     */
    public void sendStateChange(boolean aNewState, BoolCompletion completion) throws PinNotSetException {
        parentControlManagerImpl.setEnabled(aNewState, completion);
    }

    /**
     * Check if a PIN is correct or not.
     *
     * @param aPin  PIN to be checked.
     * @param force passed on to the implementation's PIN check.
     */
    public void checkPin(String aPin, boolean force, BoolCompletion completion) {
        parentControlManagerImpl.checkPin(aPin, force, completion);
    }

    /**
     * Check is pin exists or not.
     */
    @SuppressWarnings("SameParameterValue")
    public void checkPinExists(ResultBoolCompletion completion) {
        parentControlManagerImpl.checkPinExists(completion);
    }

    /**
     * Update PIN of parent control.
     *
     * @param newPin New PIN of the parent control.
     */
    public void updatePin(String newPin, BoolCompletion completion) throws ParentBaseException {
        parentControlManagerImpl.updatePin(newPin, completion);
    }

    @Deprecated
    public void sendLevelChange(String aLevel) throws PinNotSetException {
        // No completion is passed, so currentLevel changes only when the implementation reports
        // onLevelChanged.
        parentControlManagerImpl.setLevel(aLevel, null);
    }


    /**
     * When parent control is off, the same instance comes back unfiltered. When it is on, a new
     * list comes back without the blocked ids and, if needHideAdult is true, without channels that
     * have adult content.
     */
    public Channel.ChannelsList availableChannels(Channel.ChannelsList channels) {
        if (isEnabled()) {
            List<Long> ids = parentControlManagerImpl.getBlockedChannelIds();
            if (ids == null) {
                ids = new ArrayList<>();
            }
            channels = ParentControlUtils.filterChannelList(channels, ids, needHideAdult());
        }

        return channels;
    }

    public boolean needHideAdult() {
        Boolean hide = parentControlManagerImpl.needHideAdult();
        // Same fallback rule as isEnabled, using localHideAdultContent.
        return hide != null ? hide : localHideAdultContent;
    }

    private void syncSettingsValues() {
        // Copies only non-null values from the implementation, so a value it does not know leaves
        // the previous local value (loaded or default false) in place.
        Boolean isEnabled = parentControlManagerImpl.isEnabled();
        Boolean hideAdult = parentControlManagerImpl.needHideAdult();

        if (isEnabled != null) {
            localEnabled = isEnabled;
        }
        if (hideAdult != null) {
            localHideAdultContent = hideAdult;
        }
    }

    private void loadSettings() {
        // Outside a running libGDX application Gdx.app is null. The flags then keep their current
        // values.
        Application app = Gdx.app;
        if (app != null) {
            Preferences pref = app.getPreferences(PREF_NAME);
            localEnabled = pref.getBoolean(PREF_ENABLED, false);
            localHideAdultContent = pref.getBoolean(PREF_HIDE_ADULT, false);
        }
    }

    private void saveSettings() {
        Application app = Gdx.app;
        if (app != null) {
            Preferences pref = app.getPreferences(PREF_NAME);
            pref.putBoolean(PREF_ENABLED, localEnabled);
            pref.putBoolean(PREF_HIDE_ADULT, localHideAdultContent);
            // libGDX Preferences are written to storage only on flush.
            pref.flush();
        }
    }


    public void setParentControlManagerImpl(IParentControlManager parentControlManagerImpl) {
        this.parentControlManagerImpl = parentControlManagerImpl;
        // Hooks the inner listener onto the implementation, which is how levels, current level,
        // server PIN and the persisted flags get updated.
        this.parentControlManagerImpl.addListener(listener);
    }

    public void addListener(IParentControlManager.Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(IParentControlManager.Listener listener) {
        listeners.remove(listener);
    }

    public List<ParentControlLevels.Level> getLevels() {
        // May be null; see the levels field.
        return levels;
    }

    public String getCurrentLevel() {
        return currentLevel;
    }

    @Deprecated
    public List<SelectedChannelInfo> fillSelectedChannelsList(Channel.ChannelsList channelsList) {
        List<SelectedChannelInfo> result = new ArrayList<>();

        // Read once before the loop. A null list leaves every entry unselected.
        List<Long> blockedIds = parentControlManagerImpl.getBlockedChannelIds();
        for (Channel channel : channelsList) {
            // The title is the channel's localized title for LF.l(). The entry starts unselected
            // until the next line sets it.
            SelectedChannelInfo info = new SelectedChannelInfo(channel.getLocalizedTitle(LF.l()), channel);
            info.setSelected(blockedIds != null && blockedIds.contains(channel.id));
            result.add(info);
        }

        return result;
    }

    /**
     * Held in a final field, so it stays strongly reachable for as long as this manager does. Each
     * handler that caches a value assigns it before forwarding, so a listener calling getLevels,
     * getCurrentLevel or hasPIN inside the callback already sees the new value.
     */
    private final IParentControlManager.Listener listener = new IParentControlManager.Listener() {
        @Override
        public void onPinValidated(final IParentControlManager manager, final boolean isPinOK, final long validTimeMs) {
            forListener.onPinValidated(manager, isPinOK, validTimeMs);
        }

        @Override
        public void onUpdated(final IParentControlManager manager, final ParentControlStatus2 status) {
            forListener.onUpdated(manager, status);
        }

        @Override
        public void onPinUpdated(final IParentControlManager manager, final String newPIN) {
            forListener.onPinUpdated(manager, newPIN);
        }

        @Override
        public void onLevelsUpdated(final IParentControlManager manager, final List<ParentControlLevels.Level> levels) {
            ParentControlManager.this.levels = levels;
            forListener.onLevelsUpdated(manager, levels);
        }

        @Override
        public void onBlockedChannelChanged(final IParentControlManager manager, final List<Long> newBlockedChannels) {
            forListener.onBlockedChannelChanged(manager, newBlockedChannels);
        }

        @Override
        public void onLevelChanged(final IParentControlManager manager, final String newLevel) {
            currentLevel = newLevel;
            forListener.onLevelChanged(manager, newLevel);
        }

        @Override
        public void onEnabledChanged(final IParentControlManager manager, final Boolean isEnabled) {
            // Reads both flags back from the implementation rather than using the isEnabled
            // argument. It then persists them so that the next run's loadSettings fallback
            // matches, and only after that notifies listeners.
            syncSettingsValues();
            saveSettings();
            forListener.onEnabledChanged(manager, isEnabled);
        }

        @Override
        public void onServerPinRetrieved(final IParentControlManager manager, final String aServerPIN) {
            serverPIN = aServerPIN;
            forListener.onServerPinRetrieved(manager, aServerPIN);
        }
    };

}
