/*
 * Builds a player control bar from an inflated layout holding play, EPG, seek, audio-track, CC,
 * record, share, volume and favorite controls, plus a time display and a vertical volume slider.
 * Private listeners turn clicks, focus changes and key events from these views into calls on the
 * optional ButtonsListener, SeekListener and VolumeListener. Any consumed key or touch event pings
 * the PingListener. While the user seeks, _seekStarted makes setProgress ignore playback updates;
 * the stop is reported when a touch ends or when a DelayedEvent fires after the last
 * keyboard-driven change. Volume values come from the VolumeListener and changes are written back
 * to it, while setters keep the boolean fields, the view state and the left/right focus chain in
 * step.
 */
package com.ralmevel.cloud.android.jwplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBarWrapper;
import com.ralmevel.cloud.android.utils.DelayedEvent;
import com.ralmevel.cloud.android.view.SelectorButton;
import com.ralmevel.cloud.android.view.TVSeekBar;
import com.ralmevel.cloud.android.view.TimeView;
import com.ralmevel.cloud.android.view.TwoStateButton;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import tv.wifilive.app.R;

public class MediaToolBar extends FrameLayout {
    /**
     * Pinged after every click and focus change handled here, and after any key or touch event
     * that the view tree consumes.
     */
    public interface PingListener {
        void ping(@NonNull final MediaToolBar toolBar);
    }

    /**
     * The single-argument onEpg and onVolume are sent on click; the overloads taking hasFocus are
     * sent when those two buttons gain or lose focus.
     */
    public interface ButtonsListener {
        void onPlay(@NonNull final MediaToolBar toolBar);

        void onChangeTrack(@NonNull final MediaToolBar toolBar);

        void onChangeCC(@NonNull final MediaToolBar toolBar);

        void onFavorite(@NonNull final MediaToolBar toolBar);

        void onEpg(@NonNull final MediaToolBar toolBar);

        void onEpg(@NonNull final MediaToolBar toolBar, boolean hasFocus);

        void onVolume(@NonNull final MediaToolBar toolBar);

        void onVolume(@NonNull final MediaToolBar toolBar, boolean hasFocus);

        void onShare(@NonNull final MediaToolBar toolBar);

        void onRec(@NonNull final MediaToolBar toolBar);
    }

    /**
     * Progress values are fractions of the seek bar's max, so with a max of 100 a thumb at 40 is
     * sent as 0.4; onStop carries a position once any user progress has been recorded, and
     * otherwise the no-argument form is used.
     */
    public interface SeekListener {
        void onStart(@NonNull final MediaToolBar toolBar);

        void onProgress(@NonNull final MediaToolBar toolBar, final float progress);

        void onStop(@NonNull final MediaToolBar toolBar);

        void onStop(@NonNull final MediaToolBar toolBar, final float position);
    }

    /**
     * getMaxVolume and getCurrentVolume are used directly as the vertical slider's max and
     * progress, so both must be on the same scale; the booleans returned by changeDiff and
     * changeVolume are not read by the bar.
     */
    public interface VolumeListener {
        boolean changeDiff(@NonNull final MediaToolBar toolBar, final int diff);

        boolean changeVolume(@NonNull final MediaToolBar toolBar, final int newVolume);

        int getCurrentVolume(@NonNull final MediaToolBar toolBar);

        int getMaxVolume(@NonNull final MediaToolBar toolBar);
    }

    /**
     * Called only when the visibility of the bar itself changes, not that of a parent or child.
     */
    public interface OnVisibilityChanges {
        void onVisibleChanged(@NonNull final MediaToolBar toolBar, final int visibility);
    }

    private static final String TAG = MediaToolBar.class.getSimpleName();

    /**
     * Reused by stringForTime for every call, which is why it clears the builder before each
     * format.
     */
    private final StringBuilder timeFormatBuilder = new StringBuilder();
    private final Formatter timeFormatter = new Formatter(timeFormatBuilder, Locale.getDefault());

    private TVSeekBar seekBar;
    private TwoStateButton favoriteButton;
    private TwoStateButton volumeButton;
    private TwoStateButton playButton;
    private TwoStateButton recButton;
    private SelectorButton epgButton;
    private TwoStateButton changeCCButton;
    private SelectorButton changeAudioButton;
    private SelectorButton shareButton;
    private TimeView timeView;
    private VerticalSeekBarWrapper volumeSeekBarWrapper;
    private VerticalSeekBar volumeSeekBar;

    /**
     * These flags are the source of truth for the views: updateViewState copies most of them onto
     * the buttons, and the public setters write both the flag and the view.
     */
    private boolean playState = true;
    private boolean seekBarEnabled = true;
    private boolean changeAudioVisible = true;
    private boolean changeCCVisible = true;
    private boolean changeCCActive = false;
    private boolean volumeButtonActive = true;
    private boolean favoriteActive = true;
    /**
     * Toggled by clicks on the volume button; together with volumeButtonFocus it decides whether
     * the volume slider is shown.
     */
    private boolean volumeSeekBarShown = false;
    private boolean volumeButtonFocus = false;
    private boolean recVisible = false;
    private boolean recActive = false;
    private boolean epgVisible = true;
    private boolean timeViewVisible = true;

    /**
     * Focusable controls in the order used to build the left/right focus chain in
     * updateKeyboardLinking.
     */
    private View controls[];

    @Nullable
    private SeekListener seekListener;
    @Nullable
    private ButtonsListener buttonsListener;
    @Nullable
    private PingListener pingListener;
    @Nullable
    private VolumeListener volumeListener;
    @Nullable
    private OnVisibilityChanges onVisibilityListener;

    /**
     * Only user drags on the volume slider are forwarded, so the setProgress calls the bar makes
     * while syncing with the listener do not feed back into changeVolume.
     */
    private final SeekBar.OnSeekBarChangeListener _volumeListener = new SeekBar.OnSeekBarChangeListener()  {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                updateVolumeValue(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // no op
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // no op
        }
    };

    /**
     * Dispatcher state and callback used with KeyEvent.dispatch so DPAD up/down on the volume
     * button step the volume instead of moving focus.
     */
    private final KeyEvent.DispatcherState volumeDispatcherState = new KeyEvent.DispatcherState();
    private final KeyEvent.Callback volumeCallback = new KeyEvent.Callback() {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Only DPAD_UP and DPAD_DOWN reach this callback (see _onKeyListener), so any key
            // other than down is up and raises the volume by one step.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                updateVolumeDiff(-1);
            }
            else {
                updateVolumeDiff(1);
            }
            // Returning true consumes the key, so focus stays on the volume button while the
            // volume is being stepped.
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return true;
        }

        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
            return true;
        }
    };

    /**
     * Passed as the tracking target to KeyEvent.dispatch, which keeps its down/up state in
     * volumeDispatcherState against this object.
     */
    private final Object volumeTrackingObject = new Object();

    private final OnKeyListener _onKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Volume keys are handled only when a VolumeListener exists; otherwise, and for every
            // other key or view, false lets normal focus navigation run.
            if (volumeListener != null && v == volumeButton) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                return event.dispatch(volumeCallback, volumeDispatcherState, volumeTrackingObject);
            }
            return false;
        }
    };

    private final OnFocusChangeListener _focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // With no ButtonsListener set, focus changes are ignored, and volumeButtonFocus is not
            // updated either.
            if (buttonsListener != null) {
                if (v == epgButton) {
                    buttonsListener.onEpg(MediaToolBar.this, hasFocus);
                }
                else if (v == volumeButton) {
                    // Focus alone can show the slider: updateVolumeSeekBar shows it if this is
                    // true or the click toggle is on, and switches it to the highlight drawables.
                    volumeButtonFocus = hasFocus;
                    updateVolumeSeekBar();
                    // Reloads max and current volume so the slider is correct at the moment it
                    // appears.
                    updateVolume();
                    buttonsListener.onVolume(MediaToolBar.this, hasFocus);
                }
                else {
                    Log.w(TAG, "unknown view " + v);
                }
            }
            // Runs whether or not a ButtonsListener handled the change.
            notifyKeyboard();
        }
    };

    private final OnClickListener _clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (buttonsListener != null) {
                if (v == playButton) {
                    buttonsListener.onPlay(MediaToolBar.this);
                }
                else if (v == epgButton) {
                    buttonsListener.onEpg(MediaToolBar.this);
                }
                else if (v == changeAudioButton) {
                    buttonsListener.onChangeTrack(MediaToolBar.this);
                }
                else if (v == changeCCButton) {
                    buttonsListener.onChangeCC(MediaToolBar.this);
                }
                else if (v == recButton) {
                    buttonsListener.onRec(MediaToolBar.this);
                }
                else if (v == shareButton) {
                    buttonsListener.onShare(MediaToolBar.this);
                }
                else if (v == volumeButton) {
                    // Each click flips the slider on or off; it still stays visible while the
                    // button has focus, because updateVolumeSeekBar ORs this flag with
                    // volumeButtonFocus.
                    volumeSeekBarShown = !volumeSeekBarShown;
                    updateVolume();
                    updateVolumeSeekBar();
                    buttonsListener.onVolume(MediaToolBar.this);
                }
                else if (v == favoriteButton) {
                    buttonsListener.onFavorite(MediaToolBar.this);
                }
                else {
                    Log.w(TAG, "unknown view" + v);
                }
            }
            notifyKeyboard();
        }
    };

    /**
     * Fires _seekStopListener after a run of user progress changes; it is pinged on each change
     * and cancelled when a touch ends.
     */
    private DelayedEvent _seekStopEvent;
    /**
     * Set while a seek is in progress, whether started by touch or by a user progress change, and
     * checked by setProgress to drop playback updates during that time.
     */
    private boolean _seekStarted = false;
    private boolean _seekTouchStarted;
    /**
     * Last progress set by the user, in seek-bar units; null until the first user change, and it
     * is not reset after a stop.
     */
    private Integer _seekCurrentPos;

    private final DelayedEvent.Listener _seekStopListener = new DelayedEvent.Listener() {
        @Override
        public void onEvent(DelayedEvent event) {
            Log.i(TAG, "seekStopListener: onEvent");
            if (seekListener != null) {
                // During a touch, onStopTrackingTouch reports the stop itself, so the delayed
                // event does nothing until the finger is lifted.
                if (!_seekTouchStarted) {
                    _seekStarted = false;
                    if (_seekCurrentPos != null) {
                        // Example: a last position of 40 with a max of 100 is reported as 0.4.
                        seekListener.onStop(MediaToolBar.this, (float) _seekCurrentPos / seekBar.getMax());
                    } else {
                        seekListener.onStop(MediaToolBar.this);
                    }
                }
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener _seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekListener != null) {
                // onStart is sent only when no seek has started yet; a touch seek already sent it
                // from onStartTrackingTouch. Setting _seekStarted makes setProgress
                // ignore playback updates until a stop clears it.
                if (fromUser && !_seekStarted) {
                    seekListener.onStart(MediaToolBar.this);
                    _seekStarted = true;
                }
                if (fromUser) {
                    _seekCurrentPos = progress;
                    seekListener.onProgress(MediaToolBar.this, (float) progress / seekBar.getMax());
                    // Each user change, including keyboard steps, pushes the delayed stop further
                    // out, so a run of changes ends with a single onStop.
                    _seekStopEvent.ping();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            _seekTouchStarted = true;
            // Set even without a SeekListener, so playback progress is held back for the whole
            // drag.
            _seekStarted = true;
            if (seekListener != null) {
                seekListener.onStart(MediaToolBar.this);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            _seekTouchStarted = false;
            _seekStarted = false;
            if (seekListener != null) {
                // Cancelling the pending delayed event keeps the stop from being reported twice,
                // once here and once when the event fires.
                _seekStopEvent.cancel();

                if (_seekCurrentPos != null) {
                    seekListener.onStop(MediaToolBar.this, (float) _seekCurrentPos / seekBar.getMax());
                } else {
                    seekListener.onStop(MediaToolBar.this);
                }
            }
        }
    };


    public MediaToolBar(@NonNull Context context) {
        super(context);
        initializeView();
    }

    public MediaToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public MediaToolBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    @TargetApi(21)
    public MediaToolBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeView();
    }

    /**
     * Playback progress is a 0..1 fraction scaled by 100, so 0.25 sets the bar to 25; ignored
     * while a seek is in progress so the thumb does not jump under the user.
     */
    public void setProgress(float progress) {
        if (!_seekStarted) {
            seekBar.setProgress((int) (100.0f * progress));
        }
    }

    public void setChangeCCActive(final boolean changeCCActive) {
        this.changeCCActive = changeCCActive;
        changeCCButton.setChecked(changeCCActive);
    }

    public boolean isChangeCCActive() {
        return changeCCActive;
    }

    public void setPlayState(final boolean playState) {
        this.playState = playState;
        playButton.setChecked(playState);
    }

    public boolean isPlayState() {
        return playState;
    }

    /**
     * Disabling the seek bar drops it from the focus chain, so its left and right neighbours are
     * linked to each other directly.
     */
    public void setSeekBarEnabled(final boolean seekBarEnabled) {
        this.seekBarEnabled = seekBarEnabled;
        seekBar.setEnabled(seekBarEnabled);
        updateKeyboardLinking();
    }

    public boolean isSeekBarEnabled() {
        return seekBarEnabled;
    }

    /**
     * Hiding with GONE and relinking focus lets DPAD left/right skip the hidden button.
     */
    public void setChangeAudioVisible(final boolean changeAudioVisible) {
        this.changeAudioVisible = changeAudioVisible;
        changeAudioButton.setVisibility(changeAudioVisible ? VISIBLE : GONE);
        updateKeyboardLinking();
    }

    public boolean isChangeAudioVisible() {
        return changeAudioVisible;
    }

    public void setChangeCCVisible(final boolean changeCCVisible) {
        this.changeCCVisible = changeCCVisible;
        changeCCButton.setVisibility(changeCCVisible ? VISIBLE : GONE);
        updateKeyboardLinking();
    }

    public void setVolumeButtonActive(final boolean volumeButtonActive) {
        this.volumeButtonActive = volumeButtonActive;
        volumeButton.setChecked(volumeButtonActive);
    }

    public boolean isVolumeButtonActive() {
        return volumeButtonActive;
    }

    public void setFavoriteActive(final boolean favoriteActive) {
        this.favoriteActive = favoriteActive;
        favoriteButton.setChecked(favoriteActive);
    }

    public boolean isFavoriteActive() {
        return favoriteActive;
    }

    public void setRecVisible(final boolean recVisible) {
        this.recVisible = recVisible;
        recButton.setVisibility(recVisible ? VISIBLE : GONE);
        updateKeyboardLinking();
    }

    public boolean isRecVisible() {
        return recVisible;
    }

    public void setRecActive(final boolean recActive) {
        this.recActive = recActive;
        recButton.setChecked(recActive);
    }

    public boolean isRecActive() {
        return recActive;
    }

    public void setEpgVisible(final boolean epgVisible) {
        this.epgVisible = epgVisible;
        epgButton.setVisibility(epgVisible ? VISIBLE : GONE);
        updateKeyboardLinking();
    }

    public boolean isEpgVisible() {
        return epgVisible;
    }

    public void setTimeViewVisible(final boolean timeViewVisible) {
        this.timeViewVisible = timeViewVisible;
        timeView.setVisibility(timeViewVisible ? VISIBLE : GONE);
    }

    public boolean isTimeViewVisible() {
        return timeViewVisible;
    }

    /**
     * Example: 3,725,000 ms is 3725 s, giving 5 s, (3725/60)%60 = 2 min and 3725/3600 = 1 h, which
     * formats as 01:02:05; hours are not wrapped, so 100 hours prints as 100.
     */
    private String stringForTime(long timeMs) {
        long totalSeconds =  timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours   = totalSeconds / 3600;

        // The formatter appends to the shared builder, so without this reset each result would
        // hold every earlier time as well.
        timeFormatBuilder.setLength(0);
        return timeFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    /**
     * The time view gets the elapsed time, the remaining time (duration minus position) and the
     * total duration, all in milliseconds.
     */
    public void setTime(final long position, final long duration) {
        final long remain = duration - position;

        timeView.setTime1Text(stringForTime(position));
        timeView.setTime2Text(stringForTime(remain));
        timeView.setTime3Text(stringForTime(duration));
    }

    public void setSeekListener(@Nullable final SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    @Nullable
    public SeekListener getSeekListener() {
        return seekListener;
    }

    public void setButtonsListener(@Nullable final ButtonsListener buttonsListener) {
        this.buttonsListener = buttonsListener;
    }

    @Nullable
    public ButtonsListener getButtonsListener() {
        return buttonsListener;
    }

    public void setPingListener(@Nullable final PingListener pingListener) {
        this.pingListener = pingListener;
    }

    @Nullable
    public PingListener getPingListener() {
        return pingListener;
    }

    /**
     * A non-null listener immediately applies the slider visibility rule, since the slider can
     * only show when a listener exists.
     */
    public void setVolumeListener(@Nullable final VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
        if (volumeListener != null) {
            updateVolumeSeekBar();
        }
    }

    @Nullable
    public VolumeListener getVolumeListener() {
        return volumeListener;
    }

    public void setOnVisibilityListener(@Nullable OnVisibilityChanges onVisibilityListener) {
        this.onVisibilityListener = onVisibilityListener;
    }

    @Nullable
    public OnVisibilityChanges getOnVisibilityListener() {
        return onVisibilityListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The ping is sent only when some view consumed the event, so unhandled keys do not count
        // as activity.
        final boolean result = super.dispatchKeyEvent(event);
        if (result) {
            notifyKeyboard();
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final boolean result = super.dispatchTouchEvent(ev);
        if (result) {
            notifyKeyboard();
        }
        return result;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // onVisibilityChanged is also called for ancestors changing visibility; only the bar's own
        // change is handled here.
        if (changedView == this) {
            final Handler handler = getHandler();

            // Without a Handler, which a View has only while attached to a window, the focus
            // request and the state refresh are both skipped.
            if (visibility == VISIBLE && handler != null) {
                // Posted so focus is requested after the visibility change has finished;
                // requestFocusFromTouch also takes focus when the device is in touch mode.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playButton.requestFocus();
                        playButton.requestFocusFromTouch();
                    }
                });
                updateViewState();
            }

            if (onVisibilityListener != null) {
                onVisibilityListener.onVisibleChanged(this, visibility);
            }
        }
    }

    private void initializeView() {
        // The layout must contain every id looked up below with the matching view type, or the
        // casts fail or the fields stay null.
        inflate(getContext(), R.layout.media_toolbar, this);

        playButton = (TwoStateButton)findViewById(R.id.buttonPlay);
        timeView = (TimeView)findViewById(R.id.timeView);
        epgButton = (SelectorButton)findViewById(R.id.buttonEPG);
        seekBar = (TVSeekBar)findViewById(R.id.progressBar);
        changeAudioButton = (SelectorButton)findViewById(R.id.buttonChangeAudio);
        changeCCButton = (TwoStateButton)findViewById(R.id.buttonChangeCC);
        recButton = (TwoStateButton)findViewById(R.id.buttonRec);
        shareButton = (SelectorButton)findViewById(R.id.buttonShare);
        volumeButton = (TwoStateButton)findViewById(R.id.buttonVolume);
        favoriteButton = (TwoStateButton)findViewById(R.id.buttonFavorite);
        volumeSeekBarWrapper = (VerticalSeekBarWrapper)findViewById(R.id.volumeSeekBarWrapper);
        volumeSeekBar = (VerticalSeekBar)findViewById(R.id.volumeSeekBar);

        controls = new View[] {
                playButton,
                epgButton,
                seekBar,
                changeAudioButton,
                changeCCButton,
                recButton,
                shareButton,
                volumeButton,
                favoriteButton
        };

        playButton.setNormalDrawable(ContextCompat.getDrawable(getContext(), R.drawable.play));
        playButton.setNormalHighlightDrawable(ContextCompat.getDrawable(getContext(), R.drawable.play_highlight));
        playButton.setCheckedDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pause));
        playButton.setCheckedHighlightDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pause_highlight));

        epgButton.setDefaultDrawable(ContextCompat.getDrawable(getContext(), R.drawable.epg));
        epgButton.setHighlightedDrawable(ContextCompat.getDrawable(getContext(), R.drawable.epg_highlight));

        seekBar.setNormalProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.seek));
        seekBar.setNormalThumbDrawable(ContextCompat.getDrawable(getContext(), R.drawable.seek_thumb));
        seekBar.setHighlightProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.seek_highlight));
        seekBar.setHighlightThumbDrawable(ContextCompat.getDrawable(getContext(), R.drawable.seek_thumb_highlight));

        changeAudioButton.setDefaultDrawable(ContextCompat.getDrawable(getContext(), R.drawable.audio_track));
        changeAudioButton.setHighlightedDrawable(ContextCompat.getDrawable(getContext(), R.drawable.audio_track_highlight));

        changeCCButton.setNormalDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cc_off));
        changeCCButton.setNormalHighlightDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cc_off_highlight));
        changeCCButton.setCheckedDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cc_on));
        changeCCButton.setCheckedHighlightDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cc_on_highlight));

        recButton.setNormalDrawable(ContextCompat.getDrawable(getContext(), R.drawable.record_off));
        recButton.setNormalHighlightDrawable(ContextCompat.getDrawable(getContext(), R.drawable.record_off_highlight));
        recButton.setCheckedDrawable(ContextCompat.getDrawable(getContext(), R.drawable.record_on));
        recButton.setCheckedHighlightDrawable(ContextCompat.getDrawable(getContext(), R.drawable.record_on_highlight));

        shareButton.setDefaultDrawable(ContextCompat.getDrawable(getContext(), R.drawable.share));
        shareButton.setHighlightedDrawable(ContextCompat.getDrawable(getContext(), R.drawable.share_highlight));

        volumeButton.setNormalDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sound_off));
        volumeButton.setNormalHighlightDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sound_off_highlight));
        volumeButton.setCheckedDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sound_on));
        volumeButton.setCheckedHighlightDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sound_on_highlight));

        favoriteButton.setNormalDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fav_off));
        favoriteButton.setNormalHighlightDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fav_off_highlight));
        favoriteButton.setCheckedDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fav_on));
        favoriteButton.setCheckedHighlightDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fav_on_highlight));

        playButton.setOnClickListener(_clickListener);
        epgButton.setOnClickListener(_clickListener);
        seekBar.setOnSeekBarChangeListener(_seekListener);
        changeAudioButton.setOnClickListener(_clickListener);
        changeCCButton.setOnClickListener(_clickListener);
        recButton.setOnClickListener(_clickListener);
        shareButton.setOnClickListener(_clickListener);
        volumeButton.setOnClickListener(_clickListener);
        favoriteButton.setOnClickListener(_clickListener);

        volumeSeekBar.setOnSeekBarChangeListener(_volumeListener);
        
        epgButton.setOnFocusChangeListener(_focusChangeListener);
        volumeButton.setOnFocusChangeListener(_focusChangeListener);
        
        volumeButton.setOnKeyListener(_onKeyListener);

        // Built only after _seekStopListener exists; _seekListener uses it on the first user
        // progress change, so this must run before any seeking.
        _seekStopEvent = new DelayedEvent(getContext(), 500);
        _seekStopEvent.setListener(_seekStopListener);

        // Pushes the default flag values onto the freshly inflated views, then builds the initial
        // focus chain from them.
        updateViewState();
        updateKeyboardLinking();
    }

    /**
     * Reapplies play, seek-enabled, audio and CC visibility, CC, volume and favorite checked state
     * from the fields; the record, EPG and time-view visibility are left to their setters.
     */
    private void updateViewState() {
        playButton.setChecked(playState);
        seekBar.setEnabled(seekBarEnabled);
        changeAudioButton.setVisibility(changeAudioVisible ? VISIBLE : GONE);
        changeCCButton.setVisibility(changeCCVisible ? VISIBLE : GONE);
        changeCCButton.setChecked(changeCCActive);
        volumeButton.setChecked(volumeButtonActive);
        favoriteButton.setChecked(favoriteActive);
    }

    private void updateKeyboardLinking() {
        // The controls field is null only if this runs before initializeView fills it, and a chain
        // needs at least two views.
        if (controls != null && controls.length >= 2) {
            // This local list shadows the controls field and holds only the enabled, visible
            // controls, in array order.
            List<View> controls = new ArrayList<>(this.controls.length);
            for (View v : this.controls) {
                if (v.isEnabled() && v.getVisibility() == VISIBLE) {
                    controls.add(v);
                }
            }

            if (controls.size() >= 2) {
                View first, second;

                // Links each neighbouring pair both ways. Example: with the audio and CC buttons
                // GONE, the seek bar's right goes to record and record's left goes to the seek
                // bar. Ends are not wrapped, and hidden views keep any links they already had.
                for (int i = 0, j = 1; j < controls.size(); ++i, ++j) {
                    first = controls.get(i);
                    second = controls.get(j);
                    first.setNextFocusRightId(second.getId());
                    second.setNextFocusLeftId(first.getId());
                }
            }
        }
    }

    private void notifyKeyboard() {
        if (pingListener != null) {
            pingListener.ping(this);
        }
    }

    private void updateVolumeSeekBar() {
        // Example: focused volume button with a listener set shows the slider even if the click
        // toggle is off; with no listener it stays hidden whatever the flags.
        final boolean show = (volumeSeekBarShown || volumeButtonFocus) && volumeListener != null;
        volumeSeekBarWrapper.setVisibility(show ? VISIBLE : GONE);

        // Highlight drawables follow focus only; a slider shown by click without focus uses the
        // normal drawables.
        if (volumeButtonFocus) {
            volumeSeekBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.seek_highlight));
            volumeSeekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.seek_thumb_highlight));
        }
        else {
            volumeSeekBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.seek));
            volumeSeekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.seek_thumb));
        }
    }

    public void updateVolume() {
        if (volumeListener != null) {
            final int volume = volumeListener.getCurrentVolume(this);
            final int maxVolume = volumeListener.getMaxVolume(this);

            // Max is set before progress so the progress is not clamped against an old, smaller
            // max.
            volumeSeekBar.setMax(maxVolume);
            volumeSeekBar.setProgress(volume);
        }
        // The icon is refreshed even without a listener, though it only changes when one is
        // present.
        updateVolumeButtonIcon();
    }

    private void updateVolumeButtonIcon() {
        if (volumeListener != null) {
            final int volume = volumeListener.getCurrentVolume(this);
            // Checked means the sound-on drawables, so a volume of 0 shows the sound-off icon and
            // any other value shows sound-on.
            volumeButton.setChecked(volume != 0);
        }
    }

    private void updateVolumeValue(final int newVolume) {
        // Skipping an unchanged value avoids re-sending the same volume when the slider reports a
        // drag that did not change the level.
        if (volumeListener != null && newVolume != volumeListener.getCurrentVolume(this)) {
            volumeSeekBar.setProgress(newVolume);
            volumeListener.changeVolume(this, newVolume);
        }
        updateVolumeButtonIcon();
    }

    private void updateVolumeDiff(int volumeDiff) {
        if (volumeListener != null) {
            // After applying the step, the slider is set from the volume the listener now reports
            // rather than from old progress plus diff, so it matches whatever level the listener
            // settled on.
            volumeListener.changeDiff(this, volumeDiff);
            volumeSeekBar.setProgress(volumeListener.getCurrentVolume(this));
        }
        updateVolumeButtonIcon();
    }
}
