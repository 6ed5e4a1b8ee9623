/*
 * Bridges libGDX input to the Android soft keyboard for a GLView. The nativeKeyboard object is the
 * entry point. Its show methods post work onto handler. That work sets the view's input type and
 * IME options through KeyboardTypeConverter, attaches or clears a ConnectorInfo, restarts input so
 * the input method reads the new settings, and then requests the soft keyboard. Hiding goes
 * through hideKeyboard, which resets the view's connection info and reports the change to the
 * registered keyboard listener. Work aimed at game-side objects (connector state, actions and
 * listener callbacks) is handed to GdxUtils.postRunnable instead of running on the calling thread.
 */
package com.ralmevel.cloud.android.internal;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidInputThreePlus;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.keyboard.IInputConnector;
import com.ralmevel.cloud.gui.keyboard.IKeyboardManager;
import com.ralmevel.cloud.gui.keyboard.INativeKeyboard;

public class RalmevelAndroidInput extends AndroidInputThreePlus {
    private static final String TAG = RalmevelAndroidInput.class.getSimpleName();

    @NonNull
    private final Context ctx;
    @NonNull
    private final GLView view;
    private final InputMethodManager inputMethodManager;
    private INativeKeyboard.Listener keyboardListener;
    /**
     * Created while this object is constructed, so it is bound to the Looper of the constructing
     * thread, and constructing on a thread with no Looper throws. Every view and
     * InputMethodManager step below is posted here so it runs on that thread.
     */
    private final Handler handler = new Handler();
    private INativeKeyboard nativeKeyboard = new INativeKeyboard() {
        // Copy owned by the keyboard object, so getListener returns a newly set listener at once,
        // while the outer field only changes when the posted runnable runs.
        private INativeKeyboard.Listener keyboardListener;

        @Override
        public void setListener(INativeKeyboard.Listener listener) {
            this.keyboardListener = listener;
            // The outer listener is only written on the main thread.
            final Handler mainHandler = new Handler(ctx.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RalmevelAndroidInput.this.keyboardListener = listener;
                }
            });
        }

        @Override
        public INativeKeyboard.Listener getListener() {
            return keyboardListener;
        }

        @Override
        public void showKeyboard1(final IKeyboardManager.KeyboardInfo keyboardInfo) {
            Log.v(TAG, "showKeyboard1: keyboardInfo = " + keyboardInfo);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.setInputType(KeyboardTypeConverter.keyboardTypeFrom(keyboardInfo, DeviceInfo.isAmazonFireTv(ctx)));
                    view.setImeOptions(KeyboardTypeConverter.enterButtonFrom(keyboardInfo));
                    view.setConnectorInfo(null);
                    InputMethodManager m = (InputMethodManager) ctx.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Comes after the input type, IME options and connector info are written, so
                    // the restarted input reads the new settings before showKeyboard asks for the
                    // soft input.
                    m.restartInput(view);
                    showKeyboard();
                }
            });
        }

        @Override
        public IKeyboardManager.KeyboardHolder showKeyboard2(final IInputConnector connector, final IKeyboardManager.KeyboardInfo keyboardInfo) {
            IKeyboardManager.KeyboardHolder keyboardHolder = null;

            if (!DeviceInfo.isAmazonFireTv(ctx)) {
                showKeyboard1(keyboardInfo);

            } else {
                // State and filter are read here, on the caller's thread, before the runnable is
                // posted.
                final ConnectorInfo newCi = new ConnectorInfo(connector,
                        connector.getStateInfo(),
                        connector.getTextFilter()
                );

                keyboardHolder = new IKeyboardManager.KeyboardHolder() {
                    @Override
                    public void updateConnectorState() {
                        // Each call builds a fresh ConnectorInfo from the connector's current
                        // state and filter, then posts it to the view.
                        IInputConnector.StateInfo stateInfo = connector.getStateInfo();
                        IInputConnector.TextFilter textFilter = connector.getTextFilter();

                        final ConnectorInfo ci = new ConnectorInfo(connector, stateInfo, textFilter);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.updateInputConnector(ci);
                            }
                        });
                    }

                    @Override
                    public void hide() {
                        hideKeyboard();
                    }
                };
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setInputType(KeyboardTypeConverter.keyboardTypeFrom(keyboardInfo, DeviceInfo.isAmazonFireTv(ctx)));
                        view.setImeOptions(KeyboardTypeConverter.enterButtonFrom(keyboardInfo));

                        view.setConnectorInfo(newCi);

                        InputMethodManager m = (InputMethodManager) ctx.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        m.restartInput(view);
                        showKeyboard();
                    }
                });
            }

            return keyboardHolder;
        }

        @Override
        public void hideKeyboard() {
            RalmevelAndroidInput.this.hideKeyboard();
        }
    };

    public INativeKeyboard getNativeKeyboard() {
        return nativeKeyboard;
    }

    /**
     * The InputMethodManager is cached once here; the nativeKeyboard paths fetch it again from
     * ctx.
     */
    public RalmevelAndroidInput(@NonNull Application libgdx, @NonNull Context context, @NonNull GLView view, @NonNull AndroidApplicationConfiguration config) {
        super(libgdx, context, view, config);
        this.ctx = context;
        this.view = view;
        this.inputMethodManager = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Runs on handler's thread from every show path. The view is made focusable, including in
     * touch mode, before showSoftInput, and flags 0 asks for the keyboard without the implicit or
     * forced variants.
     */
    private void showKeyboard() {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Posted, so it can be called from any thread. It clears the view's connection info, hides the
     * soft input using the view's window token, and only then reports the keyboard as hidden to
     * the listener.
     */
    private void hideKeyboard() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.resetConnectionInfo();
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                softKeyboardVisibleChanged(false);
            }
        });
    }

    /**
     * Applies a state change from the input method to the game-side connector through
     * GdxUtils.postRunnable instead of on the calling thread.
     */
    public void updateConnectorState(@NonNull final IInputConnector inputConnector, @NonNull final IInputConnector.StateInfo stateInfo) {
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                inputConnector.setStateInfo(stateInfo);
            }
        });
    }

    /**
     * Same hand-off as updateConnectorState, for editor actions mapped by the input connection.
     */
    public void performAction(@NonNull final IInputConnector activeConnector, @NonNull final IInputConnector.Action action) {
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                activeConnector.performAction(action);
            }
        });
    }

    @NonNull
    public GLView getView() {
        return view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent e) {
        return super.onKey(v, keyCode, e);
    }

    @Override
    public void setOnscreenKeyboardVisible(boolean visible) {
        if (visible) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.setInputType(0);

                    view.setImeOptions(0);

                    view.setConnectorInfo(null);

                    inputMethodManager.restartInput(view);
                    showKeyboard();
                }
            });

        } else {
            hideKeyboard();
        }
    }

    public void softKeyboardVisibleChanged(boolean isVisible) {
        // The field is read once, so the posted runnable keeps the listener that was current at
        // this moment even if setListener replaces it before the runnable runs. When there is no
        // listener, nothing is posted and no rendering is requested.
        final INativeKeyboard.Listener kbListener = keyboardListener;
        if (kbListener != null) {
            // The parameter is not final, so a final copy is needed for the anonymous Runnable to
            // capture it.
            final boolean fIsVisible = isVisible;
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (fIsVisible) {
                        kbListener.keyboardShown();
                    } else {
                        kbListener.keyboardHidden();
                    }
                }
            });
            GdxUtils.requestRendering();
        }
    }
}
