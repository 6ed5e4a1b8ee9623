/*
 * Turns remote and keyboard key events into Listener callbacks. While live, up and down (or
 * buttons 1 and 2) switch channels on key down and show the toolbar. Digits, play/pause and volume
 * are claimed on key down but acted on at key up. Digits build a channel number that is shown as
 * it is typed and sent one second after the last digit, through a Handler on the main looper. A
 * no-op listener stands in when none is set, so callbacks never need null checks.
 */
package com.ralmevel.cloud.android.jwplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;

public class KeysController {
    /**
     * What code for the delayed channel entry message; the delay is in milliseconds.
     */
    private static final int CHANNEL_DELAYED_CODE = 1001;
    private static final long CHANNEL_DELAY = 1000l;


    public interface Listener {
        void fastForward(@NonNull KeysController sender);
        void rewind(@NonNull KeysController sender);

        void goToPrevChannel(@NonNull KeysController sender);
        void goToNextChannel(@NonNull KeysController sender);

        void volumeUp(@NonNull KeysController sender);
        void volumeDown(@NonNull KeysController sender);

        void playPausePressed(@NonNull KeysController sender);

        void showChannelNumber(@NonNull KeysController sender, @NonNull String value);
        void switchChannelNumber(@NonNull KeysController sender, long value);

        void showMediaToolBar(@NonNull KeysController sender);
    }

    private final static Listener EMPTY_LISTENER = new Listener() {
        @Override
        public void fastForward(KeysController sender) {

        }

        @Override
        public void rewind(KeysController sender) {

        }

        @Override
        public void goToPrevChannel(KeysController sender) {

        }

        @Override
        public void goToNextChannel(KeysController sender) {

        }

        @Override
        public void volumeUp(KeysController sender) {

        }

        @Override
        public void volumeDown(KeysController sender) {

        }

        @Override
        public void playPausePressed(KeysController sender) {

        }

        @Override
        public void showChannelNumber(KeysController sender, String value) {

        }

        @Override
        public void switchChannelNumber(KeysController sender, long value) {

        }

        @Override
        public void showMediaToolBar(KeysController sender) {

        }
    };

    @NonNull
    private Listener listener = EMPTY_LISTENER;

    /**
     * Holds the controller weakly so a pending delayed message does not keep it alive. If the
     * controller has been collected, the message is ignored.
     */
    private static class KeyHandler extends Handler {
        private final WeakReference<KeysController> weakReference;

        private KeyHandler(KeysController controller, Looper looper) {
            super(looper);
            this.weakReference = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            KeysController controller = weakReference.get();
            if (controller != null) {
                switch (msg.what) {
                    case CHANNEL_DELAYED_CODE: controller.performChannel(); break;
                }

                super.handleMessage(msg);
            }
        }
    }

    @NonNull
    private final Context context;

    @NonNull
    private final KeyHandler keyHandler;


    /**
     * Gates channel up and down: when false those keys are left unhandled for the caller.
     */
    private boolean live;
    private boolean volumeOpened;

    /**
     * Digits typed so far; it is reset to empty each time the number is sent.
     */
    @NonNull
    private String channelNumber = "";

    public KeysController(@NonNull Context context) {
        this.live = false;
        this.volumeOpened = false;
        this.context = context;
        this.keyHandler = new KeyHandler(this, context.getMainLooper());
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isLive() {
        return live;
    }

    public void setVolumeOpened(boolean volumeOpened) {
        this.volumeOpened = volumeOpened;
    }

    public boolean isVolumeOpened() {
        return volumeOpened;
    }

    /**
     * null installs the no-op listener, which getListener reports as null again.
     */
    public void setListener(@Nullable Listener listener) {
        this.listener = (listener != null) ? listener : EMPTY_LISTENER;
    }

    @Nullable
    public Listener getListener() {
        return (listener != EMPTY_LISTENER) ? listener : null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_BUTTON_1: {
                if (live) {
                    listener.goToPrevChannel(KeysController.this);
                    listener.showMediaToolBar(KeysController.this);
                } else {
                    handled = false;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_BUTTON_2: {
                if (live) {
                    listener.goToNextChannel(KeysController.this);
                    listener.showMediaToolBar(KeysController.this);
                } else {
                    handled = false;
                }
                break;
            }
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            // Claimed here so the system does not act on them; the matching onKeyUp does the work.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                break;
            default: {
                handled = false;
            }
        }

        return handled;
    }

    /**
     * Buttons 1 and 2 are consumed on key up whether or not live. D-pad up and down are not
     * listed, so their key up returns false.
     */
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_1:
            case KeyEvent.KEYCODE_BUTTON_2: {
                break;
            }
            case KeyEvent.KEYCODE_0: {
                addChannelSymbol(0);
                break;
            }
            case KeyEvent.KEYCODE_1: {
                addChannelSymbol(1);
                break;
            }
            case KeyEvent.KEYCODE_2: {
                addChannelSymbol(2);
                break;
            }
            case KeyEvent.KEYCODE_3: {
                addChannelSymbol(3);
                break;
            }
            case KeyEvent.KEYCODE_4: {
                addChannelSymbol(4);
                break;
            }
            case KeyEvent.KEYCODE_5: {
                addChannelSymbol(5);
                break;
            }
            case KeyEvent.KEYCODE_6: {
                addChannelSymbol(6);
                break;
            }
            case KeyEvent.KEYCODE_7: {
                addChannelSymbol(7);
                break;
            }
            case KeyEvent.KEYCODE_8: {
                addChannelSymbol(8);
                break;
            }
            case KeyEvent.KEYCODE_9: {
                addChannelSymbol(9);
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                listener.playPausePressed(KeysController.this);
                listener.showMediaToolBar(KeysController.this);
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                listener.volumeUp(KeysController.this);
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                listener.volumeDown(KeysController.this);
                break;
            }
            default: {
                handled = false;
            }
        }

        return handled;
    }

    /**
     * Appends the digit, shows the partial number and restarts the one-second timer. For example,
     * 1 then 2 within a second shows "1", then "12", and switches to 12 one second after the 2.
     */
    private void addChannelSymbol(int number) {
        channelNumber += number;
        listener.showChannelNumber(KeysController.this, channelNumber);

        keyHandler.removeMessages(CHANNEL_DELAYED_CODE);
        keyHandler.sendEmptyMessageDelayed(CHANNEL_DELAYED_CODE, CHANNEL_DELAY);
    }

    private void performChannel() {
        // Parsing drops leading zeros, so "007" switches to 7.
        long newChanelNum = Long.parseLong(channelNumber);
        channelNumber = "";
        listener.switchChannelNumber(KeysController.this, newChanelNum);
    }
}
