/*
 * Provides an editable text input with a header line, an optional hint and password masking, built
 * from a libGDX Label and an ExtTextField that are created on the first content update and
 * restyled on later ones. Activation highlights the actor, routes key events to the text field's
 * input listener and schedules the on-screen keyboard for a later frame. Deactivation cancels a
 * pending show, hides or frees the keyboard and reports the final text through InputActorListener.
 * As an IInputConnector it lets the keyboard holder read and write text, cursor and a state
 * snapshot, and text field changes are pushed back only when that snapshot differs. Header, text
 * and hint are also cached in fields so the getters work before the widgets exist.
 */
package com.ralmevel.cloud.gui.actor.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.actor.base.TwoStateActor;
import com.ralmevel.cloud.gui.actor.ext.ExtTextField;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.InputActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.keyboard.IInputConnector;
import com.ralmevel.cloud.gui.keyboard.IKeyboardListener;
import com.ralmevel.cloud.gui.keyboard.IKeyboardManager;
import com.ralmevel.cloud.utils.SkinUtils;

import org.apache.commons.lang3.StringUtils;

public class InputActor extends TwoStateActor implements IKeyboardListener, IInputConnector, ExtTextField.ExtListener {
    
    private static final String TAG = InputActor.class.getSimpleName();
    /**
     * Masking character for password mode; prepareFont loads its glyph so masked text can be drawn
     * even when no typed character has been loaded.
     */
    private static final char PASSWORD_SYMBOL = '*';

    protected IInputConnector.TextFilter textFilter;
    private Label headerLabel;
    private ExtTextField textField;
    private TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
    private Label.LabelStyle headerStyle = new Label.LabelStyle();
    private boolean passMode = false;
    private InputActorListener inputActorListener;
    private IKeyboardManager.KeyboardHolder keyboardHolder;
    private IKeyboardManager.KeyboardType keyboardType = IKeyboardManager.KeyboardType.DEFAULT;
    private IKeyboardManager.EnterType enterType = IKeyboardManager.EnterType.DEFAULT;
    private boolean editable = true;
    private float oldCameraY = 0;
    /**
     * Non-null only while the actor is activated; keyDown, keyUp and keyTyped forward events to
     * it, so clearing it in deactivateAction stops the text field from receiving keys.
     */
    private InputListener textFieldListener;
    private InputListener forceTextFieldListener = null;
    /**
     * Set when a keyboard show is queued and cleared by deactivateAction, so a deactivation before
     * the queued runnable runs cancels the show.
     */
    private boolean needToShow = false;
    /**
     * Last state snapshot pushed to the keyboard holder; null until the first change, which makes
     * hasChangedStateInfo report a change.
     */
    private IInputConnector.StateInfo oldStateInfo;
    /**
     * Skin returned by SkinUtils.uiSkin(), used only as the source of the "cursor" drawable; it is
     * separate from the style skin passed to the drawing methods.
     */
    private Skin inputSkin;
    private Drawable drawable;
    /** for internal caching */
    private String header;
    /**
     * Text given at construction or by setText; getText falls back to it while the text field does
     * not exist or returns null.
     */
    private String text;
    private String hint;

    /**
     * initializeInput is protected and runs inside this constructor, so an override runs before
     * the subclass's own field initializers.
     */
    public InputActor(final Skin skin, final String header, final String text, final String hint) {
        super(skin, InputActorStyle.class, false);
        this.header = header;
        this.text = text;
        this.hint = hint;
        initializeInput();
        setTriggerable(true);
    }

    /**
     * Stores a drawable shown as a square at the right edge and schedules a content update.
     */
    public void addImage(Drawable drawable) {
        this.drawable = drawable;
        postUpdate();
    }

    public IKeyboardManager.EnterType getEnterType() {
        return enterType;
    }

    public void setEnterType(IKeyboardManager.EnterType enterType) {
        this.enterType = enterType;
    }
    
    /**
     * Compares the current text, cursor position and selection start with the last pushed
     * snapshot; with no text field both positions are taken as -1. Example: snapshot ("ab", 2, 2)
     * and the user types "c" giving ("abc", 3, ...) counts as changed.
     */
    private boolean hasChangedStateInfo() {
        boolean changed = true;
        if (oldStateInfo != null) {
            String newText = getText();
            int newPos = -1;
            int newSelPos = -1;
            if (textField != null) {
                newPos = textField.getCursorPosition();
                newSelPos = textField.getSelectionStart();
            }
            changed = !(StringUtils.equals(newText, oldStateInfo.text) && newPos == oldStateInfo.cursorPosition && newSelPos == oldStateInfo.selectionPos);
        }
        return changed;
    }

    @Override
    public void onTextFieldChanged(ExtTextField textField) {
        // Notifies the keyboard holder only when it exists and the state really moved, and stores
        // the new snapshot first so a repeated callback with the same state is skipped.
        if (keyboardHolder != null && hasChangedStateInfo()) {
            oldStateInfo = getStateInfo();
            keyboardHolder.updateConnectorState();
        }
    }

    @Override
    public void onKeyboardShown(ExtTextField textField, boolean shown) {
    }

    @Override
    public void onFinished(ExtTextField textField) {
    }

    protected void initializeInput() {
        inputSkin = SkinUtils.uiSkin();
    }

    @Override
    protected void drawContent(final BaseActorStyle skin, final Batch batch, final float parentAlpha) {
        super.drawContent(skin, batch, parentAlpha);
        if (drawable != null) {
            // The image is a square of side equal to the actor height, flush with the right edge:
            // width 300 and height 50 give a 50x50 image at x = 250, y = 0.
            drawable.draw(batch, getWidth() - getHeight(), 0, getHeight(), getHeight());
        }
    }

    @Override
    protected void prepareFont(final BaseActorStyle skin) {
        // Loads glyphs for the header, the password symbol, the cached text and the live text
        // field text, so the fonts fetched in updateContent can render all of them.
        super.prepareFont(skin);
        final InputActorStyle inputSkin = (InputActorStyle)skin;
        FontStorage fontStorage = getFontStorage();
        fontStorage.loadFontForString(header, inputSkin.headerStyle);
        fontStorage.loadChar(PASSWORD_SYMBOL, inputSkin.textStyle);
        fontStorage.loadFontForString(text, inputSkin.textStyle);
        fontStorage.loadFontForString(getText(), inputSkin.textStyle);
    }
    
    private void updateTextFieldStyle(final InputActorStyle skin) {
        FontStorage fontStorage = getFontStorage();
        // The font is looked up for the cached text, not the live text; keyTyped loads new
        // characters itself before the layout is rebuilt.
        textFieldStyle.font = fontStorage.getFontForString(text, skin.textStyle);
        textFieldStyle.fontColor = skin.textStyle.fontColor;
        textFieldStyle.cursor = inputSkin.getDrawable("cursor");
    }

    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);
        // Both widgets are created lazily on the first call and only restyled afterwards; any
        // exception is logged and rendering is still requested.
        final InputActorStyle inputSkin = (InputActorStyle)skin;
        try {
            float textFontSize = inputSkin.textStyle.getTextSize(getHeight());
            float headerFontSize = inputSkin.headerStyle.getTextSize(getHeight());
            FontStorage fontStorage = getFontStorage();
            headerStyle.font = fontStorage.getFontForString(header, inputSkin.headerStyle);
            headerStyle.fontColor = inputSkin.headerStyle.fontColor;
            if (headerLabel == null) {
                headerLabel = new Label(header, headerStyle);
                headerLabel.setEllipsis(true);
                addActor(headerLabel);
            } else {
                headerLabel.setText(header);
            }
            updateTextFieldStyle(inputSkin);
            if (textField == null) {
                textField = new ExtTextField(text, textFieldStyle);
                textField.setMessageText(hint);
                textField.setPasswordMode(passMode);
                textField.setPasswordCharacter(PASSWORD_SYMBOL);
                textField.setExtListener(this);
                addActor(textField);
            } else {
                textField.setStyle(textFieldStyle);
            }
            float indent = inputSkin.getIndent(getWidth(), getHeight());
            // The text field sits at the bottom-left indent, spans the width minus the indent on
            // both sides and is one text line high.
            textField.setPosition(indent, indent);
            textField.setSize(getWidth() - 2 * indent, textFontSize);
            // The header sits near the top. With height 100 and headerFontSize 30, y = 100 - 8 - 30
            // = 62.
            headerLabel.setPosition(indent, getHeight() - 0.08f * getHeight() - headerFontSize);
            headerLabel.setSize(getWidth() - 2 * indent, headerFontSize);
        } catch (Exception e) {
            GdxUtils.error(TAG, "update", e);
        }
        GdxUtils.requestRendering();
    }

    @Override
    public boolean keyDown(int keycode) {
        // A key reaches the text field listener only when the base class did not consume it and
        // the actor is activated; the listener gets a null event.
        return super.keyDown(keycode) || (textFieldListener != null && textFieldListener.keyDown(null, keycode));
    }

    @Override
    public boolean keyUp(int keycode) {
        return super.keyUp(keycode) || (textFieldListener != null && textFieldListener.keyUp(null, keycode));
    }

    @Override
    public boolean keyTyped(char key) {
        boolean processed = true;
        // Checks run in a fixed order: ignored keys are swallowed, then Enter or Return goes to
        // the done action, and only otherwise the key is typed into the field.
        if (needIgnoreKey(key)) {
            // ignored key counts as processed
        } else if (actorActions != null && (key == '\n' || key == '\r') && actorActions.onDoneAction(this)) {
            // enter key handled by the done action
        } else {
            // add new chars (if not exists) to internal font storage for updating text field
            final InputActorStyle inputSkin = (InputActorStyle)getCurrentSkin();
            // When the character is new to the font storage, fonts and layout are rebuilt before
            // the key is forwarded, so the glyph exists when the text field draws it.
            if (getFontStorage().loadChar(key, inputSkin.textStyle)) {
                prepareFont(inputSkin);
                updateContent(inputSkin);
            }
            processed = super.keyTyped(key) || (textFieldListener != null && textFieldListener.keyTyped(null, key));
        }
        return processed;
    }

    /* ============================= HEADERS ============================ */

    public void setHeader(String value) {
        // Updates the visible label if it exists and always the cached header, so the value
        // survives until the label is created.
        if (headerLabel != null) {
            headerLabel.setText(value);
        }
        header = value;
    }

    public String getHeader() {
        return header;
    }

    /* ============================= TEXT ============================ */

    @Override
    public String getText() {
        // Returns the text field's text, else the cached text, else an empty string, so the result
        // is never null.
        String value = null;
        if (textField != null) {
            value = textField.getText();
        }
        if (value == null) {
            value = text;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    @Override
    public void setText(CharSequence value) {
        // The value must not be null; it is cached and, when the text field exists, pushed into it
        // with a redraw request.
        text = value.toString();
        if (textField != null) {
            textField.setText(text);
            GdxUtils.requestRendering();
        }
    }
    
    /* ======================== TEXT FILTER ======================== */

    @Override
    public IInputConnector.TextFilter getTextFilter() {
        return textFilter;
    }

    public void setTextFilter(final IInputConnector.TextFilter value) {
        textFilter = value;
        // Refreshes the keyboard holder's connector state so an open keyboard picks up the new
        // filter.
        if (keyboardHolder != null) {
            keyboardHolder.updateConnectorState();
        }
    }
    
    /* ============================= HINTS =============================== */

    public String getHint() {
        // Prefers the text field's message text once the field exists, otherwise the cached hint.
        return (textField != null) ? textField.getMessageText() : hint;
    }

    public void setHint(final String value) {
        if (textField != null) {
            textField.setMessageText(value);
            GdxUtils.requestRendering();
        }
        hint = value;
    }

    /* ============================= PASS MODE ============================ */

    public void setPassMode(boolean value) {
        // The flag is also read by updateContent when the field is first created and by
        // callShowKeyboard to request a password keyboard.
        passMode = value;
        if ((textField != null)) {
            textField.setPasswordMode(value);
            textField.setPasswordCharacter(PASSWORD_SYMBOL);
            GdxUtils.requestRendering();
        }
    }

    public boolean getPassMode() {
        return passMode;
    }

    @Override
    public void activate() {
        super.activate();
    }

    @Override
    protected void activateAction() {
        // Highlights this actor through the stage's main root group only when it is not already
        // highlighted and that group exists.
        if(!isHighlight() && getRalmevelStage() != null && getRalmevelStage().getMainRootGroup() != null) {
            getRalmevelStage().getMainRootGroup().changeHighlightActor(this, true);
        }
        // Read-only inputs are highlighted but get no key listener and no keyboard.
        if ((textField != null) && (editable)) {
            // A listener set with setForceTextFieldListener replaces the text field's default
            // listener for this activation.
            textFieldListener = (forceTextFieldListener == null) ? textField.getDefaultInputListener() : forceTextFieldListener;
            // Integer.MAX_VALUE puts the cursor after the last character, since TextField clamps
            // the position to the text length.
            textField.setCursorPosition(Integer.MAX_VALUE);
            // Continuous rendering stays on until deactivateAction stops it, so the cursor can
            // blink while editing.
            RalmevelApp.getInstance().startContinuousRendering(this);
            postShowKeyboard();
        }
    }
    
    /**
     * Requires the text field to exist, which is only the case after the first updateContent.
     */
    public InputListener getDefaultInputListener() {
        return textField.getDefaultInputListener();
    }

    @Override
    protected void deactivateAction() {
        // Detaches key forwarding and cancels a queued keyboard show before hiding the keyboard,
        // then reports the final text: the field's text when it exists, otherwise the cached text.
        textFieldListener = null;
        needToShow = false;
        RalmevelApp.getInstance().stopContinuousRendering(this);

        callHideKeyboard();
        if (inputActorListener != null) {
            String newText = text;
            if (textField != null) {
                newText = textField.getText();
            }
            inputActorListener.onTextChanged(this, newText);
        }
    }

    /* ================================= INTERFACES ================================= */

    public void setInputActorListener(InputActorListener value) {
        inputActorListener = value;
    }

    @Override
    public boolean onBackButton() {
        // Consumes the back button only while activated, by deactivating; otherwise it lets other
        // handlers see it.
        boolean processed = false;
        if (isActivated()) {
            deactivate();
            processed = true;
        }
        return processed;
    }

    /**
     * forces a listener to be used instead of the text field's default one
     * @param _textFieldListener
     */
    public void setForceTextFieldListener(InputListener _textFieldListener) {
        forceTextFieldListener = _textFieldListener;
    }
    
    @Override
    public void setHighlight(boolean state) {
        super.setHighlight(state);
        // Losing the highlight always ends editing, which hides the keyboard and fires
        // onTextChanged.
        if (!state) {
            deactivate();
        }
    }

    @Override
    public void trigger() {
        super.trigger();
    }

    @Override
    public void click() {
        activate();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()+"{ label="+header+" }";
    }

    /* ================================ GETTERS & SETTERS ================================ */

    @Override
    public int getCursorPos() {
        // Returns -1 while the text field does not exist.
        return (textField != null) ? textField.getCursorPosition() : -1;
    }

    @Override
    public boolean setCursorPos(int pos) {
        // Returns true only when a text field existed to take the position.
        boolean processed = false;
        if (textField != null) {
            textField.setCursorPosition(pos);
            processed = true;
        }
        return processed;
    }
    
    @Override
    public IInputConnector.SelectionInfo getSelectionInfo() {
        return null;
    }

    @Override
    public boolean setSelection(int startPos, int endPos) {
        // selection is not supported
        return false;
    }
    
    @Override
    public IInputConnector.StateInfo getStateInfo() {
        // Both positions are -1 without a text field; with no selection the selection position
        // equals the cursor, so ("abc", 3, 3) means a plain caret after "c".
        int cursorPos = -1, selPos = -1;
        if (textField != null) {
            cursorPos = textField.getCursorPosition();
            if (textField.hasSelection()) {
                selPos = textField.getSelectionStart();
            } else {
                selPos = cursorPos;
            }
        }
        return new IInputConnector.StateInfo(getText(), cursorPos, selPos);
    }
    
    @Override
    public void setStateInfo(IInputConnector.StateInfo stateInfo) {
        // Always replaces the text; a negative cursor position clears the selection instead of
        // moving the cursor.
        setText(stateInfo.text);
        if (textField != null) {
            if (stateInfo.cursorPosition >= 0) {
                textField.setCursorPosition(stateInfo.cursorPosition);
            } else {
                textField.clearSelection();
            }
        }
    }

    /* ================================= IInputConnector methods ================================= */

    @Override
    public void performAction(final IInputConnector.Action type) {
        // Without actor actions every action ends editing; with them, OK ends editing only when
        // onDoneAction returns false, and the other actions only move between inputs.
        if (actorActions != null) {
            switch (type) {
            case Previous:
                actorActions.onPrevAction(this);
                break;
            case Next:
                actorActions.onNextAction(this);
                break;
            case NextOk:
                actorActions.onNextDoneAction(this);
                break;
            case OK:
                if (!actorActions.onDoneAction(this)) {
                    deactivate();
                }
                break;
            default:
                break;
            }
        } else {
            deactivate();
        }
    }

    @Override
    public Actor getKeyboardEventActor() {
        return this;
    }

    /* ================================= KEYBOARD ================================= */

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean value) {
        editable = value;
        // Disabling editing also makes the actor ignore touches.
        setTouchable(editable ? Touchable.enabled : Touchable.disabled);
    }

    public IKeyboardManager.KeyboardType getKeyboardType() {
        return keyboardType;
    }

    public void setKeyboardType(IKeyboardManager.KeyboardType value) {
        keyboardType = value;
    }

    protected void postShowKeyboard() {
        needToShow = true;
        // The keyboard is shown from a posted runnable rather than immediately; the needToShow
        // check lets a deactivation in between cancel it, and clearing it afterwards keeps
        // repeated runs from showing twice.
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (needToShow) {
                    callShowKeyboard();
                    needToShow = false;
                }
            }
        });
    }

    protected void callShowKeyboard() {
        IKeyboardManager mgr = obtainKeyboardManager();
        if (mgr != null) {
            // The keyboard request carries the current keyboard type, Enter type and password
            // flag, so changes to them apply from the next show.
            IKeyboardManager.KeyboardInfo ki = new IKeyboardManager.KeyboardInfo();
            ki.keyboardType = keyboardType;
            ki.enterType = enterType;
            ki.isPassword = passMode;
            keyboardHolder = mgr.requestKeyboard2(this, ki);
        }

        // give keyboard focus to the text field
        if (getStage() != null) {
            // Keyboard focus goes to the text field even when no keyboard manager is available.
            getStage().setKeyboardFocus(textField);
        }

        if (getRalmevelStage() != null) {
            getRalmevelStage().onInputActivated(this);
        }
    }

    protected void callHideKeyboard() {
        // A held keyboard is hidden and released; without a holder the manager is asked to free
        // whatever keyboard it has.
        if (keyboardHolder != null) {
            keyboardHolder.hide();
            keyboardHolder = null;
        } else {
            IKeyboardManager mgr = obtainKeyboardManager();
            if (mgr != null) {
                mgr.freeKeyboard();
            }
        }
        // disconnect our focus from current textfield
        if (getStage() != null) {
            getStage().setKeyboardFocus(null);
        }

        if (getRalmevelStage() != null) {
            getRalmevelStage().onInputDeactivated(this);
        }
    }
    
    /**
     * interface used for notifying we have changed text
     */
    public interface InputActorListener {
        void onTextChanged(InputActor actor, String text);
    }
}
