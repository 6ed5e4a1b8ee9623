/*
 * Switches the player between live channels, either to a typed channel number or to the next or
 * previous number, and reports the resulting stream to a Listener. switchTo and internalPrepare
 * both fetch the channel list from the ChannelStoreProvider and ask the parental control manager
 * for its state, though in opposite order. They then hand the chosen channel to updateNewChannel,
 * which resolves its stream URL and calls sendNewChannel. The isSwitching flag drops any new
 * request while one of these fetches is pending. URL requests are tagged with this object, and
 * their replies come back through update into blockStorage, so the constructor's registration must
 * be matched by a call to dispose.
 */
package com.ralmevel.cloud.android.jwplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Resource;
import com.galleza.ralmevel.api.entity2.ParentControlStatus2;
import com.galleza.ralmevel.api.entity2.Url2;
import com.badlogic.gdx.utils.Disposable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.android.impl.ChannelStoreProvider;
import com.ralmevel.cloud.android.utils.ParentControlAlert;
import com.ralmevel.cloud.managers.parent.IParentControlManager;
import com.ralmevel.cloud.managers.parent.ParentControlUtils;
import com.ralmevel.cloud.managers.utils.ResultObjectCompletion;
import com.ralmevel.cloud.utils.CompletionBlockStorage;
import com.ralmevel.cloud.utils.ResourceNotAvailable;
import com.ralmevel.cloud.utils.VideoInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ChannelChangeController implements Observer, Disposable, ITranslate {
    private static final String TAG = ChannelChangeController.class.getSimpleName();

    /**
     * Channel number used as the starting point for next and previous scans. It is -1 until the
     * constructor fills it, and updateNewChannel replaces it on every switch.
     */
    private long lcnId = -1;

    @NonNull
    private final Context context;

    @NonNull
    private final IParentControlManager parentControlManager;

    @NonNull
    private final ChannelStoreProvider channelStoreProvider;

    /**
     * Shared ApiFacade, on which this object is registered as an Observer so URL replies reach
     * update.
     */
    private ApiFacade api = ApiFacade.api();
    /**
     * Cache from channel id to resolved stream URL, filled only from successful Url2 replies;
     * entries are never removed in this class, so repeat switches to a channel skip the network.
     */
    private final Map<Long, String> urlMap = new HashMap<>();
    /**
     * Holds the completion of each pending URL request until update passes the matching
     * notification to tryToComplete.
     */
    private final CompletionBlockStorage blockStorage = new CompletionBlockStorage();

    @Nullable
    private Listener listener;

    @Nullable
    private Channel currentChannel;

    /**
     * True from the start of a switch request until its channel-list or parental-control step
     * answers; calls arriving meanwhile are silently ignored.
     */
    private boolean isSwitching = false;

    public ChannelChangeController(
            @NonNull Context context,
            @NonNull IParentControlManager parentControlManager,
            @NonNull ChannelStoreProvider channelStoreProvider,
            @NonNull VideoInfo videoInfo
    ) {
        this.context = context;
        this.parentControlManager = parentControlManager;
        this.channelStoreProvider = channelStoreProvider;
        // When the video is itself a Channel it becomes currentChannel. Otherwise only its channel
        // number is known and currentChannel stays null until the first switch.
        if (videoInfo.asset instanceof Channel) {
            currentChannel = (Channel) videoInfo.asset;
            lcnId = videoInfo.asset.er_lcn;
        } else {
            lcnId = videoInfo.getChannelErLcn();
        }

        // Registration lets update see API notifications; dispose undoes it.
        api.register(this);
    }

    @Override
    public void dispose() {
        api.unregister(this);
    }

    /**
     * Moves the scan origin for switchToNext and switchToPrev without touching currentChannel.
     */
    public void setLcnId(long lcnId) {
        this.lcnId = lcnId;
    }

    public long getLcnId() {
        return lcnId;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Nullable
    public Listener getListener() {
        return listener;
    }

    /**
     * Looks the number up in the fetched list, checks parental control for that one channel, and
     * either switches, shows a PIN-style ParentControlAlert, or reports an error through
     * onShowError.
     */
    public void switchTo(final long lcnId) {
        if (!isSwitching) {
            isSwitching = true;

            fetchChannels(new ResultObjectCompletion<Channel.ChannelsList>() {
                @Override
                public void onCompleted(Channel.ChannelsList result, boolean successful, Exception error) {
                    if (successful) {
                        // A null here means the list has no channel with that number, reported as
                        // channel_not_found with no exception.
                        final Channel newChannel = result.getChannelByLcn(lcnId);
                        if (newChannel != null) {
                            parentControlManager.requestState(false, new ResultObjectCompletion<ParentControlStatus2>() {
                                @Override
                                public void onCompleted(ParentControlStatus2 result, boolean successful, Exception error) {
                                    // The flag is cleared before the alert or the URL fetch, so
                                    // another switch may start while the URL is still loading. The
                                    // currentChannel check in updateNewChannel discards the older
                                    // result.
                                    isSwitching = false;
                                    if (successful) {
                                        if (ParentControlUtils.isAllowed(newChannel, parentControlManager)) {
                                            updateNewChannel(newChannel);
                                        } else {
                                            // On a failed check onFailed does nothing, so playback
                                            // stays on the current channel and the listener is not
                                            // called.
                                            final ParentControlAlert alert = new ParentControlAlert(context, parentControlManager);
                                            alert.setListener(new ParentControlAlert.Listener() {
                                                @Override
                                                public void onPassed(ParentControlAlert alert) {
                                                    updateNewChannel(newChannel);
                                                }

                                                @Override
                                                public void onFailed(ParentControlAlert alert) {

                                                }
                                            });
                                            alert.showAlert();
                                        }
                                    } else if (listener != null) {
                                        listener.onShowError(
                                                ChannelChangeController.this,
                                                error,
                                                tr("pc_error")
                                        );
                                    }
                                }
                            });
                        } else {
                            isSwitching = false;
                            if (listener != null) {
                                listener.onShowError(
                                        ChannelChangeController.this,
                                        null,
                                        tr("channel_not_found")
                                );
                            }
                        }
                    } else {
                        // Channel list fetch failed: report it with the shared network message and
                        // the fetch exception.
                        isSwitching = false;
                        if (listener != null) {
                            listener.onShowError(
                                    ChannelChangeController.this,
                                    error,
                                    LF.tre("network", "msg")
                            );
                        }
                    }
                }
            });
        }
    }

    /**
     * Adapts the store's callback to ResultObjectCompletion: success means no exception and a
     * non-null list. With a null completion the result is dropped.
     */
    private void fetchChannels(@Nullable final ResultObjectCompletion<Channel.ChannelsList> completion) {
        channelStoreProvider.fetch(new ChannelStoreProvider.Completion() {
            @Override
            public void onSuccess(Channel.ChannelsList channelsList, Exception ex) {
                if (completion != null) {
                    completion.onCompleted(channelsList, ex == null && channelsList != null, ex);
                }
            }
        });
    }

    /**
     * Serves a cached URL at once. Otherwise it picks the HLS or DASH resource according to device
     * DASH support and requests its URL, tagged with this object so update routes the reply to
     * blockStorage. A channel without a stream resource fails at once with ResourceNotAvailable.
     */
    private void fetchURL(@NonNull final Channel channel, @NonNull final ResultObjectCompletion<String> completion) {
        String resultURL = urlMap.get(channel.id);
        if (resultURL != null) {
            completion.onCompleted(resultURL, true, null);
        } else {
            Resource resourceHLSorDash = channel.getStreamResource(RalmevelApp.deviceSupportDASH());
            if (resourceHLSorDash != null) {
                blockStorage.add(api.lighthouseRequest2(
                        ApiQuery.getResourceUrl2(channel.id, resourceHLSorDash.id).tag(this)),
                        new CompletionBlockStorage.Completion() {
                            @Override
                            public void onMessage(NotificationMessage msg) {
                                String url = null;
                                // A successful reply whose body is not a Url2 still completes with
                                // successful true but a null url, which sendNewChannel turns into
                                // onError.
                                if (msg.successful) {
                                    if (msg.response instanceof Url2) {
                                        url = ((Url2) msg.response).data;
                                        urlMap.put(channel.id, url);
                                    }
                                }
                                completion.onCompleted(url, msg.successful, msg.error);
                            }
                        }
                );
            } else {
                completion.onCompleted(null, false, new ResourceNotAvailable());
            }
        }
    }

    /**
     * currentChannel and lcnId change before the URL is known, so a following next or previous
     * steps from the new number even if the URL later fails.
     */
    private void updateNewChannel(@NonNull final Channel channel) {
        currentChannel = channel;
        lcnId = channel.er_lcn;

        fetchURL(channel, new ResultObjectCompletion<String>() {
            @Override
            public void onCompleted(String result, boolean successful, Exception error) {
                // Identity check against the latest choice. For example, after switching to
                // channel 5 and then 6, a late reply for 5 finds currentChannel pointing at 6 and
                // is dropped.
                if (channel == currentChannel) {
                    sendNewChannel(channel, result);
                }
            }
        });
    }

    /**
     * A URL yields a LIVE_TV VideoInfo passed to onChange, and a null URL yields onError. With no
     * listener the result is lost.
     */
    private void sendNewChannel(@NonNull Channel channel, @Nullable String url) {
        if (listener != null) {
            if (url != null) {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.url = url;
                videoInfo.asset = channel;
                videoInfo.type = VideoInfo.StreamType.LIVE_TV;

                listener.onChange(this, videoInfo);
            } else {
                listener.onError(this);
            }
        }
    }

    /**
     * Steps one number at a time from the current number, up to 999 or down to 0, and switches to
     * the first number present in the list; there is no wrap-around. For example, current 7 with
     * channels 3, 9 and 12 gives 9 for next and 3 for prev. If nothing is found, no listener call
     * is made.
     */
    private void internalSwitch(Channel.ChannelsList channelsList, long currentChannelId, boolean next) {
        if (next) {
            for (long newChanelNum = currentChannelId + 1; newChanelNum <= 999; newChanelNum++) {
                Channel targetChannel = channelsList.getChannelByLcnId(newChanelNum);
                if (targetChannel != null) {
                    updateNewChannel(targetChannel);
                    break;
                }
            }
        } else {
            for (long newChanelNum = currentChannelId - 1; newChanelNum >= 0; newChanelNum--) {
                Channel targetChannel = channelsList.getChannelByLcnId(newChanelNum);
                if (targetChannel != null) {
                    updateNewChannel(targetChannel);
                    break;
                }
            }
        }
    }

    private void internalPrepare(final boolean next) {
        if (!isSwitching) {
            isSwitching = true;

            // Captured before the asynchronous calls, so the step starts from the number current
            // at the key press.
            final long currentChannelId = lcnId;

            parentControlManager.requestState(false, new ResultObjectCompletion<ParentControlStatus2>() {
                @Override
                public void onCompleted(final ParentControlStatus2 pcResult, boolean successful, Exception error) {
                    if (successful) {
                        fetchChannels(new ResultObjectCompletion<Channel.ChannelsList>() {
                            @Override
                            public void onCompleted(Channel.ChannelsList channelResult, boolean successful, Exception error) {
                                // Cleared before scanning; a failed channel fetch on this path
                                // ends silently with no listener call.
                                isSwitching = false;
                                if (successful) {
                                    Channel.ChannelsList resultChannels = channelResult;
                                    // With parental control on, blocked ids, and adult channels
                                    // when hiding is set, are filtered out so the scan skips over
                                    // them.
                                    if (pcResult.state) {
                                        resultChannels = ParentControlUtils.filterChannelList(
                                                channelResult,
                                                parentControlManager.getBlockedChannelIds(),
                                                pcResult.isHideAdultContent()
                                        );
                                    }

                                    internalSwitch(resultChannels, currentChannelId, next);
                                }
                            }
                        });
                    } else {
                        isSwitching = false;
                        if (listener != null) {
                            listener.onShowError(
                                    ChannelChangeController.this,
                                    error,
                                    tr("pc_error")
                            );
                        }
                    }
                }
            });
        }
    }

    public void switchToNext() {
        internalPrepare(true);
    }

    public void switchToPrev() {
        internalPrepare(false);
    }

    /**
     * Only ApiFacade notifications whose query carries this object as tag are passed on, which
     * keeps replies to other observers out of blockStorage.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (ApiFacade.isSender(o)) {
            NotificationMessage msg = (NotificationMessage) arg;
            if (msg.query.tag == this) {
                blockStorage.tryToComplete(msg);
            }
        }
    }


    /**
     * Translation keys such as pc_error and channel_not_found are looked up under this class.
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
     * onChange carries the new stream, onError means the URL could not be resolved, and
     * onShowError carries a user message with a possibly null exception.
     */
    public interface Listener {
        void onChange(@NonNull ChannelChangeController sender, @NonNull VideoInfo videoInfo);
        void onError(@NonNull ChannelChangeController sender);
        void onShowError(@NonNull ChannelChangeController sender, @Nullable Exception ex, @NonNull String msg);
    }
}
