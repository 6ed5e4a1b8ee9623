/*
 * Full-screen player screen that plays the VideoInfo carried in its launching Intent through a
 * JWPlayerView, with the app's MediaToolBar in place of the player's own controls. onCreate
 * rebuilds the VideoInfo, builds the views and helper controllers, and configures the player, the
 * toolbar and YouBora analytics. The lifecycle methods then start and stop the web socket, the
 * overlay registration, audio focus and the record listener, and for live TV a 10-second EPG
 * refresh timer. Toolbar buttons, remote keys, touches and player events all act on shared fields
 * (videoInfo, isPlaying, playerStatus, schedules, pendingSeek), and most of them end in
 * updateMediaToolbarState, which redraws the toolbar from the player and the managers. A channel
 * change swaps videoInfo, moves the overlay registration to the new asset and sets the player up
 * again with the new URL.
 */
package com.ralmevel.cloud.android.jwplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.entity.Bookmark;
import com.galleza.ralmevel.api.entity.Device;
import com.galleza.ralmevel.api.entity.Record;
import com.galleza.ralmevel.api.entity.Schedule;
import com.galleza.ralmevel.api.entity2.Device2;
import com.galleza.ralmevel.api.query.Query;
import com.galleza.ralmevel.api.websocket.IWebSocket;
import com.galleza.ralmevel.api.websocket.OverlayRetriever;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.BufferChangeEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.npaw.youbora.lib6.jwplayer.JWPlayerAdapter;
import com.npaw.youbora.lib6.plugin.Options;
import com.npaw.youbora.lib6.plugin.Plugin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.android.Initializer;
import com.ralmevel.cloud.android.impl.ChannelStoreProvider;
import com.ralmevel.cloud.android.overlay.OverlayAdapter;
import com.ralmevel.cloud.android.overlay.OverlayView;
import com.ralmevel.cloud.android.utils.DelayedEvent;
import com.ralmevel.cloud.android.utils.MediaToolBarVolumeManagerLinker;
import com.ralmevel.cloud.android.utils.SystemAudioAdapter;
import com.ralmevel.cloud.android.utils.VideoInfoConverter;
import com.ralmevel.cloud.android.view.InterceptorFrameLayout;
import com.ralmevel.cloud.android.view.NextProgramsView;
import com.ralmevel.cloud.managers.FavoriteManager;
import com.ralmevel.cloud.managers.parent.IParentControlManager;
import com.ralmevel.cloud.managers.record.IRecordManager;
import com.ralmevel.cloud.managers.record.RecordAdapter;
import com.ralmevel.cloud.managers.utils.BoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;
import com.ralmevel.cloud.utils.VideoInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.wifilive.app.R;

public class JWPlayerActivity extends AppCompatActivity {
    private static final String TAG = JWPlayerActivity.class.getSimpleName();
    /**
     * Period and first delay of the live-TV EPG refresh timer scheduled in onResume: 10 * 1000 =
     * 10000 ms.
     */
    private static final long TIMER_DELAY = 10 * 1000;
    /**
     * Log tag for the timestamped timing lines written around setContentView, in onResume and on
     * each play event.
     */
    private static final String MEASURE_TAG = "JWMeasure";

    /**
     * Builds the Intent that starts this screen; VideoInfoConverter writes the VideoInfo into it,
     * and onCreate reads it back from getExtras.
     */
    public static Intent intentForActivity(Context context, VideoInfo videoInfo) {
        Intent intent = new Intent();
        intent.setClass(context, JWPlayerActivity.class);
        VideoInfoConverter.videoInfoToIntent(videoInfo, intent);
        return intent;
    }

    /**
     * Bundle key under which onSaveInstanceState stores the current VideoInfo; onCreate reads it
     * after the Intent extras, so a restored value replaces the one from the Intent.
     */
    private static final String CURRENT_VIDEO_INFO_KEY = "CURRENT_VIDEO_INFO";
    private JWPlayerView playerView;
    /**
     * Current stream. It starts from the Intent or the saved state and is replaced on each channel
     * change, so handlers read it at call time rather than keeping copies of its fields.
     */
    private VideoInfo videoInfo;
    private MediaToolBar mediaToolBar;
    /**
     * A single object receives every JW player event; intialConfigurePlayer registers its play and
     * error listeners, and postConfigurePlayer registers the rest after the first play.
     */
    private final JWPlayerCallbacks playerCallbacks = new JWPlayerCallbacks();
    private IWebSocket webSocket;
    private OverlayAdapter overlayAdapter;
    private OverlayView overlayView;
    private OverlayRetriever retriever;
    private KeysController keysController;
    private ChannelChangeController channelChangeController;
    private TextView channelNumView;
    private NextProgramsView nextProgramsView;
    private VolumeManager volumeManager;
    private AudioManager audioManager;
    private SystemAudioAdapter audioAdapter;
    private ChannelController channelController;
    private InterceptorFrameLayout rootView;
    /**
     * Exists only between onResume and onPause, and only for live TV; onPause cancels it and sets
     * it to null.
     */
    private Timer epgTimer;
    private TextView errorTextView;
    /**
     * onResume replaces this task with a fresh one before scheduling. Its run calls updateEPGInfo
     * on the Timer's own thread, not on the UI thread.
     */
    private TimerTask epgTimerTask = new TimerTask() {
        @Override
        public void run() {
            updateEPGInfo();
        }
    };

    // RalmeVel
    private IParentControlManager parentControlManager;
    private ChannelStoreProvider channelStoreProvider;
    private final FavoriteManager favoriteManager = RalmevelApp.favorites();

    /**
     * Record manager shared through Initializer. recordAdapter wraps it with the channel list as
     * it stood when the field was initialised, and onRec reloads that list before each use.
     */
    private final IRecordManager recordManager = Initializer.shared.getRecordManager();
    private final RecordAdapter recordAdapter = new RecordAdapter(recordManager, RalmevelApp.getDataManager().getChannelsList());

    /**
     * Last state reported by the JW callbacks or set by the play button; updateMediaToolbarState
     * only checks whether it equals PAUSE when it draws the play button.
     */
    @NonNull
    private PlayerStatus playerStatus = PlayerStatus.IDLE;

    /**
     * Set once the first onPlay has added the remaining player listeners. It is never reset, so
     * later restarts and channel changes neither add the listeners twice nor queue a new pending
     * seek.
     */
    private boolean fullConfigured = false;
    /**
     * Position in milliseconds to seek to once the player knows its duration; zero or any negative
     * value means that no seek is waiting.
     */
    private long pendingSeek = -1;
    // YouBora
    private Plugin youboraPlugin;
    private JWPlayerAdapter youboraAdapter;

    /**
     * Any interaction the toolbar reports pings the auto-hide event, the same event that touches
     * and key presses ping.
     */
    private final MediaToolBar.PingListener pingListener = new MediaToolBar.PingListener() {
        @Override
        public void ping(@NonNull MediaToolBar toolBar) {
            hideMediaToolBar.ping();
        }
    };
    private final MediaToolBar.ButtonsListener buttonsListener = new MediaToolBar.ButtonsListener() {
        @Override
        public void onPlay(@NonNull MediaToolBar toolBar) {
            // The flag flips first and drives both the player call and the toolbar icon.
            // playerStatus is set here as well, so updateMediaToolbarState shows the new state
            // before the player's own onPlay or onPause callback arrives.
            isPlaying = !isPlaying;
            if (isPlaying) {
                playerView.play();
                playerStatus = PlayerStatus.PLAY;
            } else {
                playerView.pause();
                playerStatus = PlayerStatus.PAUSE;
            }
            mediaToolBar.setPlayState(isPlaying);
            updateMediaToolbarState();
        }

        @Override
        public void onEpg(@NonNull MediaToolBar toolBar) {
            // Toggles the upcoming-programs list on its own. onVisibilityChanges also sets this
            // list each time the toolbar's visibility changes.
            final boolean visible = nextProgramsView.getVisibility() == View.VISIBLE;
            nextProgramsView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onEpg(@NonNull MediaToolBar toolBar, boolean focused) {

        }

        @Override
        public void onChangeTrack(@NonNull MediaToolBar toolBar) {
            // Steps to the next audio track and wraps to the first after the last: with 3 tracks
            // and track 2 current, index 3 is not below 3 and becomes 0.
            final List<AudioTrack> tracks = playerView.getAudioTracks();
            int index = playerView.getCurrentAudioTrack() + 1;
            if (index >= tracks.size()) {
                index = 0;
            }
            playerView.setCurrentAudioTrack(index);
            updateMediaToolbarState();
        }

        @Override
        public void onChangeCC(@NonNull MediaToolBar toolBar) {
            final List<Caption> tracks = playerView.getCaptionsList();
            // Cycles captions the same way. The CC button is lit only for a non-zero index: with 3
            // entries and index 2 current, index 3 wraps to 0 and the button goes dark.
            int index = playerView.getCurrentCaptions() + 1;
            if (index >= tracks.size()) {
                index = 0;
            }
            playerView.setCurrentCaptions(index);
            mediaToolBar.setChangeCCActive(index != 0);
            updateMediaToolbarState();
        }

        @Override
        public void onRec(@NonNull MediaToolBar toolBar) {
            // The channel list is reloaded here because the adapter was built with the list as it
            // was at field initialisation.
            recordAdapter.setChannelsList(RalmevelApp.getDataManager().getChannelsList());
            // Recording needs the adapter's permission, a stream and a channel number; with an LCN
            // of -1 the tap does nothing.
            if (recordAdapter.canRecord() && videoInfo != null && videoInfo.getChannelErLcn() != -1) {
                final Schedule currentSchedule = getCurrentSchedule();
                // The start time comes from the schedule airing now, otherwise from the stream's
                // own start when that is positive; if neither applies, -1 is passed on.
                long timeStart = -1;
                if (currentSchedule != null) {
                    timeStart = currentSchedule.start;
                }
                else if (videoInfo.timeStart > 0) {
                    timeStart = videoInfo.timeStart;
                }

                // An existing record for the same channel and start time makes the button cancel
                // that record. Otherwise a new record is requested with the program's duration, or
                // timeEnd minus timeStart when no schedule is known. Both completions only refresh
                // the toolbar, whatever the result.
                final Record record = recordAdapter.getRecord(videoInfo.getChannelErLcn(), timeStart);
                if (record == null) {
                    recordAdapter.requestAddRecordByLcn(
                            videoInfo.getChannelErLcn(),
                            timeStart,
                            currentSchedule != null ? currentSchedule.duration : videoInfo.timeEnd - videoInfo.timeStart,
                            new ResultBoolCompletion() {
                                @Override
                                public void onCompleted(boolean result, boolean fromCache, Exception e) {
                                    updateMediaToolbarState();
                                }
                            });
                } else {
                    recordAdapter.requestCancelRecord(record.id, new BoolCompletion() {
                        @Override
                        public void onCompleted(boolean result, Exception e) {
                            updateMediaToolbarState();
                        }
                    });
                }
            }
        }

        @Override
        public void onShare(@NonNull MediaToolBar toolBar) {
            if (videoInfo != null) {
                // Catch-up content is shared by its schedule item id and other types by their own
                // id. The position is divided by 1000 in integer arithmetic, so 95500 becomes 95.
                // The screen closes after the hand-off.
                if (videoInfo.type == VideoInfo.StreamType.CATCHUP) {
                    RalmevelApp.getShareDataManager().shareThisThing(videoInfo.type, videoInfo.getScheduleItemId(), playerView.getPosition() / 1000);
                } else {
                    RalmevelApp.getShareDataManager().shareThisThing(videoInfo.type, videoInfo.getId(), playerView.getPosition() / 1000);
                }
                finish();
            }
        }

        @Override
        public void onVolume(@NonNull MediaToolBar toolBar) {

        }

        @Override
        public void onVolume(@NonNull MediaToolBar toolBar, boolean focused) {

        }

        @Override
        public void onFavorite(@NonNull MediaToolBar toolBar) {
            // Nothing changes for an asset id of -1. The local favourite set changes before the
            // request is sent, so the star redraws at once through updateMediaToolbarState without
            // waiting for the server.
            if (videoInfo != null && videoInfo.getAssetId() != -1) {
                if (favoriteManager.isFavorite(videoInfo.getAssetId())) {
                    favoriteManager.removeFavorite(videoInfo.getAssetId());
                    favoriteManager.requestRemoveFavorite(videoInfo.getAssetId());
                } else {
                    favoriteManager.addFavorite(videoInfo.getAssetId());
                    favoriteManager.requestAddFavorite(videoInfo.getAssetId());
                }
            }
            updateMediaToolbarState();
        }
    };
    private final MediaToolBar.SeekListener seekListener = new MediaToolBar.SeekListener() {
        @Override
        public void onStart(@NonNull MediaToolBar toolBar) {

        }

        @Override
        public void onStop(@NonNull MediaToolBar toolBar, float progress) {
            // Maps the released seek-bar fraction onto the duration: a progress of 0.25 with a
            // duration of 600000 seeks to 150000.
            final long duration = playerView.getDuration();
            final long pos = (long)(duration * progress);
            playerView.seek(pos);
        }

        @Override
        public void onStop(@NonNull MediaToolBar toolBar) {

        }

        @Override
        public void onProgress(@NonNull MediaToolBar toolBar, float progress) {

        }
    };
    private final MediaToolBar.OnVisibilityChanges onVisibilityChanges = new MediaToolBar.OnVisibilityChanges() {
        @Override
        public void onVisibleChanged(@NonNull MediaToolBar mediaToolBar, int newValue) {
            // The program list follows the toolbar only for live TV; for other streams, and
            // whenever the toolbar hides, the list is hidden.
            if (newValue == View.VISIBLE &&
                    videoInfo != null &&
                    videoInfo.type == VideoInfo.StreamType.LIVE_TV) {
                nextProgramsView.setVisibility(View.VISIBLE);
            } else {
                nextProgramsView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Delay of 10 * 1000 ms given to the DelayedEvent whose listener hides the toolbar.
     */
    private static final long HOLD_DELAY = 10 * 1000;
    private DelayedEvent hideMediaToolBar;
    private final DelayedEvent.Listener delayedEventListener = new DelayedEvent.Listener() {
        @Override
        public void onEvent(DelayedEvent event) {
            if (mediaToolBar != null) {
                mediaToolBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The user's intent to play, separate from playerStatus. It starts true so playback begins on
     * resume, and audio-focus gain and idle events restart the player only while it is set.
     */
    private boolean isPlaying = true;
    private int audioFocusState;
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A focus loss pauses without touching isPlaying, so a later gain resumes only what
            // the user had left playing. Other focus values, such as a duck request, are stored in
            // audioFocusState but change nothing.
            audioFocusState = focusChange;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: {
                    Log.i(TAG, "audio focus is gain");
                    if (isPlaying) {
                        playerView.play();
                    }
                }
                break;

                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    Log.i(TAG, "audio focus is loss");
                    playerView.pause();
                }
                break;
            }
        }
    };
    private final OverlayAdapter.Listener overlayListener = new OverlayAdapter.Listener() {
        @Override
        public void onShow(@NonNull OverlayAdapter adapter, @NonNull Bitmap bitmap, int x, int y, int width, int height) {
            // Overlay images from the retriever are drawn on the overlay view at the given
            // position and size; onHide clears the view.
            overlayView.setBitmap(bitmap, x, y, width, height);
        }

        @Override
        public void onHide(@NonNull OverlayAdapter adapter) {
            overlayView.clearBitmap();
        }
    };
    private final KeysController.Listener keyControllerListener = new KeysController.Listener() {
        @Override
        public void playPausePressed(@NonNull KeysController controller) {
            // Unlike the toolbar button, this flips only isPlaying and drives the player;
            // playerStatus follows later through the player's onPlay or onPause callback.
            isPlaying = !isPlaying;
            updatePlayerState();
            updateMediaToolbarState();
        }

        @Override
        public void goToNextChannel(@NonNull KeysController controller) {
            channelChangeController.switchToNext();
        }

        @Override
        public void goToPrevChannel(@NonNull KeysController controller) {
            channelChangeController.switchToPrev();
        }

        @Override
        public void showChannelNumber(@NonNull KeysController controller, @NonNull String numbers) {
            // Shows the digits typed so far; an empty string hides the label.
            channelNumView.setText(numbers);
            channelNumView.setVisibility(numbers.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void switchChannelNumber(@NonNull KeysController controller, long channelNumber) {
            channelChangeController.switchTo(channelNumber);
        }

        @Override
        public void rewind(@NonNull KeysController controller) {

        }

        @Override
        public void fastForward(@NonNull KeysController controller) {

        }

        @Override
        public void showMediaToolBar(@NonNull KeysController controller) {
            // Shows the toolbar and pings the hide event, as a touch does.
            mediaToolBar.setVisibility(View.VISIBLE);
            hideMediaToolBar.ping();
        }

        @Override
        public void volumeUp(@NonNull KeysController controller) {
            // Volume keys move the volume one step up or down through VolumeManager, whose
            // listener is the linker set in onCreate.
            volumeManager.volumeDiff(1);
        }

        @Override
        public void volumeDown(@NonNull KeysController controller) {
            volumeManager.volumeDiff(-1);
        }
    };

    private final List<Schedule> schedules = new ArrayList<>();
    private final ChannelController.EPGListener epgListener = new ChannelController.EPGListener() {
        @Override
        public void onEPGFetched(@NonNull ChannelController channelController, @NonNull List<Schedule> result) {
            // The fetched list is copied so that getCurrentSchedule and onRec work from the latest
            // fetch, while the program view receives the same result.
            schedules.clear();
            schedules.addAll(result);

            nextProgramsView.setScheduleList(result);
            updateMediaToolbarState();
        }
    };

    /**
     * Every record-manager change refreshes the toolbar, because the record button's visibility
     * depends on recordAdapter.canRecord(). The listener is added in onStart and onRestart and
     * removed in onStop and onDestroy.
     */
    private final IRecordManager.Listener recordManagerListener = new IRecordManager.Listener() {
        @Override
        public void partialChanged(IRecordManager manager, IRecordManager.PartialRecordBag newRecords) {
            updateMediaToolbarState();
        }

        @Override
        public void recordChanged(IRecordManager manager, Record.RecordList records) {
            updateMediaToolbarState();
        }

        @Override
        public void deviceUpdated(IRecordManager manager, Device device) {
            updateMediaToolbarState();
        }

        @Override
        public void meUpdated(IRecordManager manager, Device2 me) {
            updateMediaToolbarState();
        }
    };
    private final ChannelChangeController.Listener channelChangeListener = new ChannelChangeController.Listener() {
        @Override
        public void onChange(@NonNull ChannelChangeController controller, @NonNull VideoInfo newChannel) {
            // videoInfo is switched before restartPlayer so that createConfig picks up the new
            // channel's URL, and before updateEPGInfo so that the fetch uses the new EPG id.
            JWPlayerActivity.this.videoInfo = newChannel;
            // The overlays follow the channel: the listener registered in onResume is moved to it.
            retriever.unregister(overlayAdapter.getOverlayRetrieverListener());
            retriever.register(newChannel.getAssetId(), overlayAdapter.getOverlayRetrieverListener());
            restartPlayer();
            updateEPGInfo();
        }

        @Override
        public void onError(@NonNull ChannelChangeController controller) {
            // A failed channel change stops the player and shows the network message in the shared
            // error label; onShowError only shows a toast and leaves playback alone.
            playerView.stop();
            updatePlayerState(PlayerStatus.ERROR);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(LF.tre("network", "msg"));
        }

        @Override
        public void onShowError(@NonNull ChannelChangeController controller, @Nullable Exception ex, @NonNull String visibleText) {
            Toast.makeText(JWPlayerActivity.this, visibleText, Toast.LENGTH_LONG).show();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The no-title request can throw depending on window state; the exception is swallowed so
        // that creation carries on.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        catch (Exception ignored) {
        }

        // Sets the full-screen flag and clears its opposite, then dims the system UI through
        // hideStatusBar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        hideStatusBar(true);

        Log.v(MEASURE_TAG, "setContentView " + System.currentTimeMillis());
        setContentView(R.layout.activity_jwplayer);
        Log.v(MEASURE_TAG, "setContentView " + System.currentTimeMillis());

        // extra bundle請再次轉換
        final Intent intent = getIntent();
        if (intent != null) {
            // Intent extras are read first, then the saved state, so a re-created activity keeps
            // the channel it had switched to.
            videoInfo = VideoInfoConverter.videoInfoFrom(intent.getExtras(), videoInfo);
        }
        if (savedInstanceState != null) {
            videoInfo = VideoInfoConverter.videoInfoFrom(savedInstanceState.getBundle(CURRENT_VIDEO_INFO_KEY), videoInfo);
        }
        if (videoInfo != null) {
            Log.w(TAG, "videoInfo.url=" + videoInfo.url);
        }

        // ==== Ralmevel init ====
        Initializer.shared.onStartActivity(this, false);
        parentControlManager = Initializer.shared.getParentControlManager();
        channelStoreProvider = Initializer.shared.getChannelStoreProvider();
        channelStoreProvider.setup(RalmevelApp.getDataManager().getChannelsList());

        // audio
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        assert audioManager != null;
        // Both the volume adapter and the hardware volume keys act on the music stream, the stream
        // that the focus request in onResume also names.
        audioAdapter = new SystemAudioAdapter(audioManager, AudioManager.STREAM_MUSIC);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // init
        rootView = (InterceptorFrameLayout) findViewById(R.id.root_view);
        mediaToolBar = (MediaToolBar) findViewById(R.id.media_toolbar);
        playerView = (JWPlayerView) findViewById(R.id.jwplayer);
        channelNumView = (TextView) findViewById(R.id.chanelNumText);
        nextProgramsView = (NextProgramsView) findViewById(R.id.nextProgramView);
        errorTextView = (TextView) findViewById(R.id.errorTextView);

        hideMediaToolBar = new DelayedEvent(this, HOLD_DELAY);
        hideMediaToolBar.setListener(delayedEventListener);

        // Any touch on the root view shows the toolbar and pings the hide event; both methods
        // return false on every path.
        rootView.setPreInterceptor(new InterceptorFrameLayout.Interceptor() {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (mediaToolBar.getVisibility() != View.VISIBLE) {
                    mediaToolBar.setVisibility(View.VISIBLE);
                }
                hideMediaToolBar.ping();
                return false;
            }

            @Override
            public boolean onKeyEvent(KeyEvent event) {
                return false;
            }
        });
        rootView.setPostInterceptor(new InterceptorFrameLayout.Interceptor() {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return false;
            }

            @Override
            public boolean onKeyEvent(KeyEvent event) {
                // When a key other than back is released while the toolbar is hidden, the toolbar
                // is shown and given focus so the remote can move through its buttons, and the
                // hide event is pinged.
                if (mediaToolBar.getVisibility() != View.VISIBLE && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                    mediaToolBar.setVisibility(View.VISIBLE);
                    mediaToolBar.requestFocus();
                    hideMediaToolBar.ping();
                }
                return false;
            }
        });

        mediaToolBar.setButtonsListener(buttonsListener);
        mediaToolBar.setSeekListener(seekListener);
        mediaToolBar.setPingListener(pingListener);
        mediaToolBar.setOnVisibilityListener(onVisibilityChanges);

        // The web socket is created here but only started in onStart; the overlay retriever below
        // receives its data through this socket.
        webSocket = ApiFacade.instance().createWebSocket(ApiQuery.webSocket());

        overlayAdapter = new OverlayAdapter(this);
        overlayAdapter.setListener(overlayListener);
        overlayView = (OverlayView) findViewById(R.id.overlay_view);
        retriever = new OverlayRetriever();
        retriever.setWebSocket(webSocket);

        keysController = new KeysController(this);
        keysController.setListener(keyControllerListener);
        // onCreate reads videoInfo.type without a null check, so the Intent or the saved state
        // must carry a VideoInfo.
        keysController.setLive(videoInfo.type == VideoInfo.StreamType.LIVE_TV);

        // Starts from the current VideoInfo and reports switches and failures through
        // channelChangeListener.
        channelChangeController = new ChannelChangeController(this, parentControlManager, channelStoreProvider, videoInfo);
        channelChangeController.setListener(channelChangeListener);

        volumeManager = new VolumeManager(audioAdapter);

        channelController = new ChannelController(this);
        channelController.setEpgListener(epgListener);

        // First EPG fetch for live TV; onResume fetches again and starts the periodic timer.
        if (videoInfo.type == VideoInfo.StreamType.LIVE_TV) {
            updateEPGInfo();
        }

        // One linker serves as both the toolbar's volume listener and VolumeManager's listener,
        // connecting the two in both directions.
        final MediaToolBarVolumeManagerLinker linker = new MediaToolBarVolumeManagerLinker(volumeManager, mediaToolBar);
        mediaToolBar.setVolumeListener(linker);
        volumeManager.setListener(linker);

        // Order matters: the player is set up before configureYoubora wraps playerView in its
        // adapter, and the toolbar is configured from the same videoInfo.
        intialConfigurePlayer();
        configureMediaToolbar();
        configureYoubora();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The socket runs only between onStart and onStop, matching the overlay registration made
        // in onResume.
        webSocket.start();

        recordManager.addListener(recordManagerListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        webSocket.stop();

        recordManager.removeListener(recordManagerListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        recordManager.addListener(recordManagerListener);
        webSocket.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.v(MEASURE_TAG, "onResume " + System.currentTimeMillis());

        // Overlays are registered by asset id, and an id of 0 is skipped; onPause unregisters the
        // same listener object.
        if (videoInfo != null) {
            final long assetId = videoInfo.getAssetId();
            if (assetId != 0) {
                retriever.register(assetId, overlayAdapter.getOverlayRetrieverListener());
            }
        }
        // A refused focus request is only logged; playback still starts below.
        final int focusResult = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (focusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.e(TAG, "audioManager.requestAudioFocus is not granted focus");
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Passes the resume on to the JW view, then plays only if the user had not paused.
        playerView.onResume();
        if (isPlaying) {
            Log.i(TAG, "playerView.status=" + playerView.getState());
            playerView.play();
        }

        updateMediaToolbarState();

        if (videoInfo.type == VideoInfo.StreamType.LIVE_TV) {
            try {
                // A cancelled Timer accepts no new tasks, so a new one is made on every resume.
                // The fetch right after it gives fresh data without waiting out the first 10 s.
                epgTimer = new Timer();
                // a TimerTask can only be scheduled once, so a fresh one is needed after each pause
                epgTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        updateEPGInfo();
                    }
                };
                epgTimer.schedule(epgTimerTask, TIMER_DELAY, TIMER_DELAY);
            }
            catch (Exception ex) {
                Log.e(TAG, "epgTimer.schedule()", ex);
            }
            updateEPGInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the toolbar and cancels its pending hide event before the screen goes to the
        // background.
        hideMediaToolBar.cancel();
        mediaToolBar.setVisibility(View.GONE);

        retriever.unregister(overlayAdapter.getOverlayRetrieverListener());

        playerView.onPause();
        playerView.pause();
        // Gives up the focus taken in onResume, so focus changes no longer reach this listener
        // while paused.
        audioManager.abandonAudioFocus(audioFocusChangeListener);

        // Live only, matching onResume. The timer is cancelled and purged, and the field is
        // cleared so that the next onResume builds a new one.
        if (videoInfo.type == VideoInfo.StreamType.LIVE_TV) {
            try {
                epgTimer.cancel();
                epgTimer.purge();
            }
            catch (Exception ex) {
                Log.e(TAG, "epgTimer.cancel()", ex);
            }
            epgTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the JW view and the EPG controller; the record listener is removed again in
        // case onStop did not run.
        playerView.onDestroy();
        channelController.dispose();
        channelController = null;

        recordManager.removeListener(recordManagerListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (videoInfo != null) {
            final Bundle viBundle = VideoInfoConverter.videoInfoToBundle(videoInfo, null);
            outState.putBundle(CURRENT_VIDEO_INFO_KEY, viBundle);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides a visible toolbar and cancels its hide event; only a second back leaves
        // the screen.
        if (mediaToolBar.getVisibility() == View.VISIBLE) {
            mediaToolBar.setVisibility(View.GONE);
            hideMediaToolBar.cancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KeysController gets the key first, and the framework handles it only when the controller
        // returns false; onKeyUp does the same.
        boolean result = keysController.onKeyDown(keyCode, event);
        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = keysController.onKeyUp(keyCode, event);
        if (!result) {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    // ==========================================================================
    // EPG Methods
    // ==========================================================================

    private void updateEPGInfo() {
        // Only live TV has an EPG. The fetch passes the channel's EPG id and the current time in
        // whole seconds, so 5000 ms becomes 5.
        if (videoInfo != null && videoInfo.type == VideoInfo.StreamType.LIVE_TV) {
            channelController.fetchProgram(videoInfo.getEpgChannelId(), System.currentTimeMillis() / 1000);
        }
    }

    // ==========================================================================
    // configurePlayer
    // ==========================================================================

    private void restartPlayer() {
        // Falls back to the first-time setup when there is no view. Otherwise it sets the player
        // up with a fresh config and calls play, because the config disables autostart.
        if (playerView == null) {
            intialConfigurePlayer();
        } else {
            Log.i(TAG, "restartPlayer");
            playerView.setup(createConfig().build());
            playerView.play();
        }
    }

    @NonNull
    private PlayerConfig.Builder createConfig() {
        // Autostart is off so playback starts only through explicit play calls, and JW's controls
        // are off because MediaToolBar provides them. A null URL leaves the playlist unset.
        String url = null;
        if (videoInfo != null) {
            url = videoInfo.url;
        }
        final PlayerConfig.Builder builder = new PlayerConfig.Builder();

        builder
                .autostart(false)
                .controls(false)
                .preload(true)
        ;

        if (url != null) {
            final PlaylistItem pi = new PlaylistItem.Builder().file(url).build();
            final List<PlaylistItem> items = new ArrayList<>();
            items.add(pi);
            builder.playlist(items);
        }
        return builder;
    }

    private void intialConfigurePlayer() {
        // Only the play and error listeners are added here; postConfigurePlayer adds the others on
        // the first play. setFullscreen(false, false) keeps the view inside this layout.
        playerView.setup(createConfig().build());
        playerView.setFullscreen(false, false);
        playerView.addOnPlayListener(playerCallbacks);
        playerView.addOnErrorListener(playerCallbacks);
    }

    private void postConfigurePlayer() {
        // Runs only on the first onPlay; fullConfigured guards against adding the listeners twice.
        if (!fullConfigured) {
            playerView.addOnAudioTrackChangedListener(playerCallbacks);
            playerView.addOnAudioTracksListener(playerCallbacks);
            playerView.addOnBufferListener(playerCallbacks);
            playerView.addOnBufferChangeListener(playerCallbacks);
            playerView.addOnIdleListener(playerCallbacks);
            playerView.addOnPauseListener(playerCallbacks);
            playerView.addOnSeekListener(playerCallbacks);
            playerView.addOnSeekedListener(playerCallbacks);
            playerView.addOnCaptionsChangedListener(playerCallbacks);
            playerView.addOnCaptionsListListener(playerCallbacks);
            playerView.addOnCompleteListener(playerCallbacks);
            playerView.addOnTimeListener(playerCallbacks);
            playerView.addOnSetupErrorListener(playerCallbacks);

            fullConfigured = true;
            // The saved position in seconds becomes milliseconds, so 90 becomes 90000. Any other
            // case sets -1, meaning no seek.
            if (videoInfo != null && videoInfo.currentPosition > 0) {
                setPendingSeek(videoInfo.currentPosition * 1000);
            } else {
                setPendingSeek(-1);
            }
        }
    }

    // ==========================================================================
    // YouBora
    // ==========================================================================

    /**
     * YouBora 分析數據的初始化。
     */
    private void configureYoubora() {
        // YouBora 初始設定
        final String userId = "YOUR_YOUBORA_ACCOUNT_CODE";
        // Fills the YouBora options from the current stream: the live flag, URL, title and
        // operator id, with CDN and HLS parsing turned off and secure HTTP on.
        if (userId != null && videoInfo != null) {
            final Options options = new Options();
            options.setEnabled(true);
            options.setParseCdnNode(false);
            options.setHttpSecure(true);
            options.setAccountCode(userId);

            options.setExtraparam1(videoInfo.operatorExtId);
            options.setContentIsLive(videoInfo.type == VideoInfo.StreamType.LIVE_TV);
            options.setContentResource(videoInfo.url);
            options.setContentTitle(videoInfo.title);

            options.setParseHls(false);

            youboraPlugin = new Plugin(options);
            youboraPlugin.setActivity(this);
            youboraPlugin.setApplicationContext(this.getApplicationContext());

            // The JW adapter watches the already configured playerView and reports through the
            // plugin.
            youboraAdapter = new JWPlayerAdapter(playerView);
            youboraPlugin.setAdapter(youboraAdapter);
        }

    }

    // ==========================================================================
    // API Methods
    // ==========================================================================

    private void updateBookmark() {
        // Only VOD saves a bookmark, with the position in whole seconds. The request is fired from
        // onPause and its result is not used.
        if (videoInfo != null && videoInfo.type == VideoInfo.StreamType.VOD) {
            final ApiFacade mApiInterface = ApiFacade.api();
            final Query.QueryBuilder query = ApiQuery.setBookmark(videoInfo.getId(), playerView.getPosition() / 1000);
            mApiInterface.lighthouseRequest(query, Bookmark.class);
        }
    }

    // ==========================================================================
    // UI Methods
    // ==========================================================================

    private void configureMediaToolbar() {
        if (videoInfo != null) {
            // Live TV gets no seek bar or time display but gets EPG and, when recording is
            // allowed, the record button; other stream types get the opposite.
            mediaToolBar.setSeekBarEnabled(videoInfo.type != VideoInfo.StreamType.LIVE_TV);
            mediaToolBar.setRecVisible(videoInfo.type == VideoInfo.StreamType.LIVE_TV && recordAdapter.canRecord());
            mediaToolBar.setEpgVisible(videoInfo.type == VideoInfo.StreamType.LIVE_TV);
            mediaToolBar.setTimeViewVisible(videoInfo.type != VideoInfo.StreamType.LIVE_TV);
            mediaToolBar.updateVolume();
        }
    }

    private void setTime(long position, long duration) {
        // Skips negative positions, unknown or zero durations and live streams, leaving the time
        // display untouched.
        if (position >= 0 && duration > 0 && videoInfo != null &&videoInfo.type != VideoInfo.StreamType.LIVE_TV) {
            mediaToolBar.setTime(position, duration);
        }
    }


    // ==========================================================================
    // updatePlayerState
    // ==========================================================================

    private void updatePlayerState() {
        Log.i(TAG, "updatePlayerState " + isPlaying);
        if (isPlaying) {
            playerView.play();
        } else {
            playerView.pause();
        }
    }

    private void updateMediaToolbarState() {
        // Recomputes every toolbar state from the player and the managers. The audio and CC
        // buttons appear only with more than one entry, CC is lit for any non-zero index, and the
        // favourite state is skipped for an asset id of -1.
        final List<AudioTrack> audioTracks = playerView.getAudioTracks();
        final List<Caption> captions = playerView.getCaptionsList();
        mediaToolBar.setPlayState(playerStatus != PlayerStatus.PAUSE);
        mediaToolBar.setChangeAudioVisible(audioTracks != null && audioTracks.size() > 1);
        mediaToolBar.setChangeCCVisible(captions != null && captions.size() > 1);
        mediaToolBar.setChangeCCActive(playerView.getCurrentCaptions() != 0);
        mediaToolBar.setRecVisible(videoInfo != null && videoInfo.type == VideoInfo.StreamType.LIVE_TV && recordAdapter.canRecord());
        if (videoInfo != null && videoInfo.getAssetId() != -1) {
            mediaToolBar.setFavoriteActive(favoriteManager.isFavorite(videoInfo.getAssetId()));
        }
    }


    /**
     * Stores the new status and redraws the toolbar, so each player callback updates the play
     * button through this method.
     */
    private void updatePlayerState(@NonNull PlayerStatus state) {
        this.playerStatus = state;
        updateMediaToolbarState();
    }

    private void updateSeek(long position, long duration) {
        // Computes the seek-bar fraction in double and narrows it to float: a position of 150000
        // over a duration of 600000 gives 0.25.
        final float progress = (float)((double)position / duration);
        mediaToolBar.setProgress(progress);
    }

    private void setPendingSeek(long seek) {
        pendingSeek = seek;
    }

    private void performPendingSeek() {
        // Waits until a positive seek is pending and the player reports a duration, then seeks and
        // resets the value to -1 so that it runs only once. The buffer, buffer-change, idle and
        // play callbacks all call it, and the first of them to see a known duration performs the
        // seek.
        if (pendingSeek > 0 && playerView != null && playerView.getDuration() > 0) {
            playerView.seek(pendingSeek);
            pendingSeek = -1;
        }
    }

    /**
     * Returns the first schedule in list order whose start has passed, or null for an empty list:
     * at time 1000 with starts 900 and 1100, the entry starting at 900 is returned.
     */
    private Schedule getCurrentSchedule() {
        if (schedules.size() > 0) {
            final long currentTime  = System.currentTimeMillis() / 1000;
            // current program
            for (Schedule schedule : schedules) {
                if (currentTime >= schedule.start) {
                    return schedule;
                }
            }

        }
        return null;
    }

    /**
     * Maps JW player events onto playerStatus, the error label, the seek bar and the pending seek.
     */
    private class JWPlayerCallbacks
            implements VideoPlayerEvents.OnCompleteListener, VideoPlayerEvents.OnBufferListener,  VideoPlayerEvents.OnBufferChangeListener,
            VideoPlayerEvents.OnErrorListenerV2, VideoPlayerEvents.OnIdleListener, VideoPlayerEvents.OnPauseListener,  VideoPlayerEvents.OnPlayListener,
            VideoPlayerEvents.OnSeekListener, VideoPlayerEvents.OnSeekedListener,
            VideoPlayerEvents.OnAudioTracksListener,  VideoPlayerEvents.OnCaptionsListListener, VideoPlayerEvents.OnAudioTrackChangedListener,
            VideoPlayerEvents.OnCaptionsChangedListener, VideoPlayerEvents.OnTimeListener, VideoPlayerEvents.OnDisplayClickListener,
            VideoPlayerEvents.OnSetupErrorListener {
        @Override
        public void onBuffer(PlayerState oldState) {
            // Buffering marks the status as PREPARING, hides any old error and gives the pending
            // seek another try.
            updatePlayerState(PlayerStatus.PREPARING);
            errorTextView.setVisibility(View.GONE);
            performPendingSeek();
        }

        @Override
        public void onComplete() {
            updatePlayerState(PlayerStatus.FINISHED);
        }

        @Override
        public void onError(ErrorEvent errorEvent) {
            final Exception exception = errorEvent.getException();
            Log.e(MEASURE_TAG, "JW PLayerError: " + errorEvent.getMessage(), exception);
            // When the cause's class is named BehindLiveWindowException, the stream is set up
            // again through restartPlayer instead of showing an error. Otherwise the label shows
            // the concurrent-use text when ErrorHelper reports status 401, and the network text in
            // all other cases.
            if (exception != null && exception.getCause() != null && exception.getCause().getClass().getSimpleName().equals("BehindLiveWindowException")) {
                restartPlayer();
            } else {
                updatePlayerState(PlayerStatus.ERROR);
                errorTextView.setVisibility(View.VISIBLE);
                if (exception != null && ErrorHelper.getStatusCodeFromError(exception) == 401) {
                    errorTextView.setText(LF.tre("concurrent_error", "msg"));
                } else {
                    errorTextView.setText(LF.tre("network", "msg"));
                }
            }
        }

        @Override
        public void onIdle(PlayerState oldState) {
            updatePlayerState(PlayerStatus.IDLE);
            // An idle player is started again while the user wants playback.
            if (isPlaying) {
                playerView.play();
            }
            performPendingSeek();
        }

        @Override
        public void onPause(PlayerState oldState) {
            updatePlayerState(PlayerStatus.PAUSE);
            // Each pause stores a bookmark for VOD and hides the error label.
            updateBookmark();
            errorTextView.setVisibility(View.GONE);
        }

        @Override
        public void onPlay(PlayerState oldState) {


            Log.i(MEASURE_TAG, "JW onPlay(" + System.currentTimeMillis() + "); oldState=" + oldState);
            // The first play completes the player setup and queues the saved position, which
            // performPendingSeek then applies.
            postConfigurePlayer();
            updatePlayerState(PlayerStatus.PLAY);
            errorTextView.setVisibility(View.GONE);
            performPendingSeek();
        }

        @Override
        public void onSeek(int startPos, int endPos) {
            // Moves the seek bar to the player's current position and duration when a seek starts.
            updateSeek(playerView.getPosition(), playerView.getDuration());
        }

        @Override
        public void onSeeked() {
            // A finished seek marks the status as PLAY.
            updatePlayerState(PlayerStatus.PLAY);
        }

        @Override
        public void onAudioTrackChanged(int i) {
            updateMediaToolbarState();
        }

        @Override
        public void onAudioTracks(List<AudioTrack> list) {
            updateMediaToolbarState();
        }

        @Override
        public void onCaptionsChanged(int i, List<Caption> list) {
            Log.i(TAG, "onCaptionsChanged");
            updateMediaToolbarState();
        }

        @Override
        public void onCaptionsList(List<Caption> list) {
            Log.i(TAG, "onCaptionsList");
            updateMediaToolbarState();
        }

        @Override
        public void onTime(long position, long duration) {
            // Each time tick moves the seek bar and, for non-live streams, updates the time
            // display.
            updateSeek(position, duration);
            setTime(position, duration);
        }

        @Override
        public void onDisplayClick() {
            mediaToolBar.setVisibility(View.VISIBLE);
            hideMediaToolBar.ping();
        }

        @Override
        public void onBufferChange(BufferChangeEvent bufferChangeEvent) {
            // A change in the buffer gives the pending seek another chance once the duration is
            // known.
            performPendingSeek();
        }

        @Override
        public void onSetupError(String s) {
            Log.e(TAG, "JWonSetupError:" + s);
        }
    }

    // ==========================================================================
    // PlayerStatus
    // ==========================================================================

    private enum PlayerStatus {
        /**
         * Of these values, the shown code reads only PAUSE, to draw the toolbar's play state.
         */
        IDLE,
        PREPARING,
        PLAY,
        PAUSE,
        FINISHED,
        ERROR,
    }

    // ==========================================================================
    // helpers
    // ==========================================================================

    private void hideStatusBar(boolean hide) {
        if (hide) {
            // Hide the status bar.
            if (getAndroidVersion() >= 11) {
                final View rootView = getWindow().getDecorView();
                try {
                    final Method m = View.class.getMethod("setSystemUiVisibility", int.class);
                    m.invoke(rootView, View.SYSTEM_UI_FLAG_VISIBLE);
                    m.invoke(rootView, View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void useImmersiveMode(boolean use) {
        // On API 19 and above, the six flags named above are combined through reflection. Each
        // constant is a distinct bit, so XOR-ing them onto 0 sets all six; failures are ignored.
        if (use && getAndroidVersion() >= 19) {
            final View view = getWindow().getDecorView();
            try {
                final Method m = View.class.getMethod("setSystemUiVisibility", int.class);
                int code = 0x0100; // SYSTEM_UI_FLAG_LAYOUT_STABLE
                code ^= 0x0200; // SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                code ^= 0x0400; // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                code ^= 0x0004; // SYSTEM_UI_FLAG_FULLSCREEN
                code ^= 0x0002; // SYSTEM_UI_FLAG_HIDE_NAVIGATION
                code ^= 0x1000; // SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                m.invoke(view, code);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns SDK_INT, which the two methods above compare with API levels 11 and 19.
     */
    private int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }
}
