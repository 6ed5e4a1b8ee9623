/*
 * Extends the scene2d TextField so that text entry runs through a keyboard obtained from a
 * RalmevelStage instead of the platform on-screen keyboard. The constructors install a
 * text-listener proxy and an OnscreenKeyboard through super, and the overridden setters stop
 * callers from replacing them. setTextFieldListener only stores the caller's listener for the
 * proxy to forward to, and setOnscreenKeyboard does nothing. activate and the keyboard's show
 * request both call internalShowKeyboard, which hands the stage an IInputConnector that reads and
 * edits this field. Enter, or an OK/Next/Previous action from the keyboard, ends editing through
 * callFinished.
 */
package com.ralmevel.cloud.gui.actor.ext;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.keyboard.IInputConnector;
import com.ralmevel.cloud.gui.keyboard.IKeyboardManager;
import com.ralmevel.cloud.gui.stage.RalmevelStage;
import com.ralmevel.cloud.ui.iface.IKeyboardActor;

/**
 * TextField that drives an external keyboard through RalmevelStage. It chains its own text and input
 * listeners in front of the ones callers set, and reports changes to an ExtListener.
 */
public class ExtTextField extends TextField implements IKeyboardActor<ExtTextField> {

    private final static String TAG = ExtTextField.class.getSimpleName();

    private boolean highlighted;
    /**
     * True from a successful activate until deactivate or softDeactivate. callFinished and
     * deactivate hide the keyboard only while this is set.
     */
    private boolean activated;

    /**
     * Passed to requestKeyboard2 on every show, so a value set with setKeyboardInfo takes effect
     * from the next time the keyboard is shown.
     */
    private IKeyboardManager.KeyboardInfo keyboardInfo = new IKeyboardManager.KeyboardInfo();
    /**
     * Returned by the stage when the keyboard is requested. internalHideKeyboard hides through it,
     * and falls back to stage.freeKeyboard when none was obtained.
     */
    private IKeyboardManager.KeyboardHolder keyboardHolder;
    /**
     * The caller's TextFieldListener. It receives every typed key after proxyTextListener has
     * checked for Enter.
     */
    private TextFieldListener newListener;
    private IKeyboardActorListener<ExtTextField> keyboardListener;

    /**
     * Checked only by internalShowKeyboard, so it blocks the keyboard request from both activate
     * and the on-screen keyboard callback.
     */
    private boolean disableShowKeyboard = false;

    public ExtTextField(String text, TextFieldStyle style) {
        super(text, style);
        initializeExt();
    }

    public ExtTextField(String text, Skin skin) {
        super(text, skin);
        initializeExt();
    }

    public ExtTextField(String text, Skin skin, String styleName) {
        super(text, skin, styleName);
        initializeExt();
    }

    public interface ExtListener {
        void onTextFieldChanged(ExtTextField textField);

        void onFinished(ExtTextField textField);

        void onKeyboardShown(ExtTextField textField, boolean shown);
    }

    /**
     * Runs after super() because the proxy fields are assigned only once the TextField constructor
     * has returned. It calls the super setters because this class's own setters do not install a
     * listener or keyboard.
     */
    private void initializeExt() {
        super.setTextFieldListener(proxyTextListener);
        super.setOnscreenKeyboard(onscreenKeyboard);
    }

    //-----------------------------------------------------------------------
    @Override
    protected InputListener createInputListener() {
        // Wraps the stock TextField listener in ProxyInputListener, which adds a sendChanged call
        // after each overridden event.
        return new ProxyInputListener(super.createInputListener());
    }

    @Override
    public void setTextFieldListener(TextFieldListener listener) {
        // Does not reach the superclass, so proxyTextListener stays installed and forwards to this
        // listener; passing null just stops the forwarding.
        newListener = listener;
    }

    public boolean hasSelection() {
        // Exposes TextField's protected selection flag, which the connector's getStateInfo uses.
        return hasSelection;
    }

    //-----------------------------------------------------------------------
    private ExtListener extListener;

    public ExtListener getExtListener() {
        return extListener;
    }

    public void setExtListener(ExtListener listener) {
        this.extListener = listener;
    }

    /**
     * Fires after every overridden input event, not only when the text changed, so listeners must
     * tolerate repeated calls.
     */
    private void sendChanged() {
        if (extListener != null) {
            extListener.onTextFieldChanged(this);
        }
    }

    //-----------------------------------------------------------------------
    @Override
    public void highlight() {
        highlighted = true;
    }

    @Override
    public void unhighlight() {
        highlighted = false;
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public boolean activate() {
        // Fails only when the field is not on a RalmevelStage. With disableShowKeyboard set, the
        // field is still marked activated but no keyboard is requested.
        boolean result = true;
        RalmevelStage stage = getRalmevelStage();
        if (stage != null) {
            internalShowKeyboard();
            activated = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void deactivate() {
        // Guarding on activated stops a repeated deactivate, or one after softDeactivate, from
        // touching the keyboard.
        if (activated) {
            activated = false;
            internalHideKeyboard();
        }
    }

    @Override
    public void softDeactivate() {
        // Clears the flag but leaves the keyboard as it is, so a later deactivate will not hide
        // it.
        activated = false;
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public void setKeyboardListener(IKeyboardActorListener<ExtTextField> keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    @Override
    public IKeyboardActorListener<ExtTextField> getKeyboardListener() {
        return keyboardListener;
    }

    /**
     * Requests the stage keyboard with the connector and the current keyboardInfo, then tells the
     * ExtListener it was shown. The whole step is skipped when disabled or detached.
     */
    private void internalShowKeyboard() {
        if (!disableShowKeyboard) {
            final RalmevelStage stage = getRalmevelStage();
            if (stage != null) {
                keyboardHolder = stage.requestKeyboard2(connector, keyboardInfo);
                if (extListener != null) {
                    extListener.onKeyboardShown(this, true);
                }
            }
        }
    }

    private void internalHideKeyboard() {
        final RalmevelStage stage = getRalmevelStage();
        if (stage != null) {
            // Keyboard focus is cleared first, so the field stops receiving key events before the
            // keyboard goes away.
            stage.setKeyboardFocus(null);
            if (keyboardHolder != null) {
                keyboardHolder.hide();
            } else {
                stage.freeKeyboard();
            }
        }
    }

    /**
     * Returns null when the field is detached or the stage is not a RalmevelStage. Keyboard
     * operations are then skipped.
     */
    private RalmevelStage getRalmevelStage() {
        Stage stage = getStage();
        if (stage instanceof RalmevelStage) {
            stage = (RalmevelStage) stage;
        } else {
            stage = null;
        }
        return (RalmevelStage) stage;
    }

    /**
     * Notifies in a fixed order: ExtListener.onFinished, then the keyboard listener with
     * wantToNext, then the hide. If the keyboard listener calls deactivate, activated is already
     * false, the final hide is skipped, and the keyboard is hidden only once.
     */
    private void callFinished(boolean wantToNext) {
        if (extListener != null) {
            extListener.onFinished(this);
        }
        if (keyboardListener != null) {
            keyboardListener.onDeactivated(this, wantToNext);
        }
        if (activated) {
            internalHideKeyboard();
        }
    }

    //-----------------------------------------------------------------------
    private final TextFieldListener proxyTextListener = new TextFieldListener() {
        @Override
        public void keyTyped(TextField textField, char c) {
            // Enter finishes editing and asks to move to the next field; the key is still
            // forwarded to the caller's listener afterwards.
            if (c == '\n' || c == '\r') {
                callFinished(true);
            }

            if (newListener != null) {
                newListener.keyTyped(textField, c);
            }
        }
    };

    @Override
    public void setOnscreenKeyboard(OnscreenKeyboard keyboard) {
        // Callers cannot replace the keyboard; the private onscreenKeyboard installed by
        // initializeExt stays in place.
        GdxUtils.log(TAG, "setOnscreenKeyboard do nothing");
    }

    private final OnscreenKeyboard onscreenKeyboard = new OnscreenKeyboard() {
        @Override
        public void show(boolean visible) {
            // Only show requests are acted on; hiding goes through deactivate and callFinished.
            if (visible) {
                internalShowKeyboard();
            }
        }
    };

    //-----------------------------------------------------------------------
    public void setKeyboardInfo(IKeyboardManager.KeyboardInfo keyboardInfo) {
        this.keyboardInfo = keyboardInfo;
    }

    public IKeyboardManager.KeyboardInfo getKeyboardInfo() {
        return keyboardInfo;
    }

    /**
     * Wraps the default TextField listener; each overridden callback calls sendChanged after its
     * handling returns.
     */
    private class ProxyInputListener extends InputListener {

        private final InputListener proxyListener;

        private ProxyInputListener(InputListener proxy) {
            proxyListener = proxy;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            boolean result = proxyListener.touchDown(event, x, y, pointer, button);
            sendChanged();
            return result;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            proxyListener.touchUp(event, x, y, pointer, button);
            sendChanged();
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            proxyListener.touchDragged(event, x, y, pointer);
            sendChanged();
        }

        @Override
        public boolean mouseMoved(InputEvent event, float x, float y) {
            boolean result = proxyListener.mouseMoved(event, x, y);
            sendChanged();
            return result;
        }

        @Override
        public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
            proxyListener.enter(event, x, y, pointer, fromActor);
            sendChanged();
        }

        @Override
        public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
            proxyListener.exit(event, x, y, pointer, toActor);
            sendChanged();
        }

        @Override
        public boolean scrolled(InputEvent event, float x, float y, int amount) {
            boolean result = proxyListener.scrolled(event, x, y, amount);
            sendChanged();
            return result;
        }

        @Override
        public boolean keyDown(InputEvent event, int keycode) {
            boolean result = super.keyDown(event, keycode);
            sendChanged();
            return result;
        }

        @Override
        public boolean keyUp(InputEvent event, int keycode) {
            boolean result = proxyListener.keyUp(event, keycode);
            sendChanged();
            return result;
        }

        @Override
        public boolean keyTyped(InputEvent event, char character) {
            boolean result = proxyListener.keyTyped(event, character);
            sendChanged();
            return result;
        }
    }

    //-----------------------------------------------------------------------
    private final IInputConnector connector = new IInputConnector() {

        // The stage keyboard reads and edits the field only through these methods, and most of
        // them map directly onto TextField calls.
        @Override
        public CharSequence getText() {
            return ExtTextField.this.getText();
        }

        @Override
        public void setText(CharSequence text) {
            ExtTextField.this.setText(text.toString());
        }

        @Override
        public int getCursorPos() {
            return ExtTextField.this.getCursorPosition();
        }

        @Override
        public boolean setCursorPos(int pos) {
            // TextField clamps the position to the text length, so the return value reports
            // whether the request was honoured. On "abc", asking for 10 leaves the cursor at 3 and
            // returns false.
            ExtTextField.this.setCursorPosition(pos);
            return pos == ExtTextField.this.getCursorPosition();
        }

        @Override
        public SelectionInfo getSelectionInfo() {
            return null;
        }

        @Override
        public boolean setSelection(int startPos, int endPos) {
            // Always reports success without checking what TextField applied.
            ExtTextField.this.setSelection(startPos, endPos);
            return true;
        }

        @Override
        public StateInfo getStateInfo() {
            // Without a selection the anchor equals the cursor: cursor 5 gives StateInfo(text, 5,
            // 5). With a selection, the anchor is the selection start.
            int cursor = getCursorPosition();
            int selection = ExtTextField.this.hasSelection() ? getSelectionStart() : cursor;
            return new StateInfo(getText(), cursor, selection);
        }

        @Override
        public void setStateInfo(StateInfo stateInfo) {
            // The text is replaced first, then a non-negative cursorPosition is applied. A
            // negative one only clears the selection and leaves the cursor as setText left it.
            ExtTextField.this.setText(stateInfo.text.toString());
            if (stateInfo.cursorPosition >= 0) {
                setCursorPosition(stateInfo.cursorPosition);
            } else {
                clearSelection();
            }
        }

        @Override
        public TextFilter getTextFilter() {
            return null;
        }

        @Override
        public void performAction(Action action) {
            // OK and Previous finish with wantToNext false, while Next and NextOk finish with
            // true; any other action is ignored.
            switch (action) {
                case OK:
                    callFinished(false);
                    break;
                case Next:
                    callFinished(true);
                    break;
                case NextOk:
                    callFinished(true);
                    break;
                case Previous:
                    callFinished(false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean keyUp(int keycode) {
            // Key events are replayed through the stage so they reach whichever actor has keyboard
            // focus; the result is false when the field is detached.
            Stage stage = getStage();
            return stage != null ? stage.keyUp(keycode) : false;
        }

        @Override
        public boolean keyDown(int keycode) {
            Stage stage = getStage();
            return stage != null ? stage.keyDown(keycode) : false;
        }

        @Override
        public boolean keyTyped(char key) {
            Stage stage = getStage();
            return stage != null ? stage.keyTyped(key) : false;
        }

        @Override
        public boolean keyRepeated(int key) {
            // Key repeats and the back button are reported as unhandled.
            return false;
        }

        @Override
        public boolean onBackButton() {
            return false;
        }

        @Override
        public Actor getKeyboardEventActor() {
            return ExtTextField.this;
        }
    };

    public void setDisableShowKeyboard(boolean disableShowKeyboard) {
        this.disableShowKeyboard = disableShowKeyboard;
    }

    public boolean isDisableShowKeyboard() {
        return disableShowKeyboard;
    }
}
