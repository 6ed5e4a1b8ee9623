/*
 * Shows a PIN entry row: a back button, a hidden numeric input, an OK button and a title label
 * below them. Every way of confirming passes the current input text to PinListener.onPinChanged:
 * an OK tap, or the keyboard's next, done or next-done action. Back calls onCancel instead. The
 * listener is read at the moment of each event, so it may be set after construction, and while it
 * is null these events do nothing.
 */
package com.ralmevel.cloud.gui.actor.parent;

import com.galleza.localization.LF;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.actor.common.LabelActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.tile.AbstractCommandTileGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.keyboard.IKeyboardManager;
import com.ralmevel.cloud.gui.utils.Size;

public class PinParentControlGroup extends AbstractCommandTileGroup<BaseActor> {
    private static final String TAG = PinParentControlGroup.class.getSimpleName();
    private PinListener listener;

    public PinParentControlGroup(String contentTitle, Skin appSkin, int minTileCount,
            Size mainScreenSize) {
        super(appSkin, TileBaseGroupStyle.class, minTileCount, mainScreenSize);

        init(contentTitle);
    }

    @SuppressWarnings("null")
    private void init(String contentTitle) {
        // The input hides what is typed, opens a number keyboard and offers a Done key.
        final InputActor passInputActor = new InputActor(skin, tr("PIN"), "", "");
        passInputActor.setEnterType(IKeyboardManager.EnterType.DONE);
        passInputActor.setKeyboardType(IKeyboardManager.KeyboardType.NUMBERS);
        passInputActor.setPassMode(true);

        passInputActor.setActorActions(new BaseActor.ActorActions() {

            @Override
            public boolean onPrevAction(BaseActor sender) {
                return true;
            }

            @Override
            public boolean onNextDoneAction(BaseActor sender) {
                // Each confirming keyboard action sends the raw text; it is not checked here and
                // may be empty.
                if (listener != null)
                    listener.onPinChanged(passInputActor.getText());
                return true;
            }

            @Override
            public boolean onNextAction(BaseActor sender) {
                if (listener != null)
                    listener.onPinChanged(passInputActor.getText());
                return true;
            }

            @Override
            public boolean onDoneAction(BaseActor sender) {
                if (listener != null)
                    listener.onPinChanged(passInputActor.getText());
                return true;
            }
        });

        addActor(passInputActor, 1, 0, 3, 1);

        final MenuActor menuOk = new MenuActor(LF.trg("ok"), getDrawableRegion("interface", "ok"),
                skin);
        final MenuActor menuBack = new MenuActor(LF.trg("back"),
                getDrawableRegion("interface", "back"), skin);

        final LabelActor titleLabel = new LabelActor(skin);
        titleLabel.setText(contentTitle);

        // Layout: back in column 0, the input across columns 1 and 2, OK in column 3, and the
        // title across columns 0 to 2 of row 1.
        addActor(menuBack, 0, 0, 1, 1);
        addActor(passInputActor, 1, 0, 2, 1);
        addActor(menuOk, 3, 0, 1, 1);
        addActor(titleLabel, 0, 1, 3, 1);

        menuOk.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {

            @Override
            public void onMenuActorClicked(MenuActor actor) {
                if (listener != null)
                    listener.onPinChanged(passInputActor.getText());
            }
        });

        menuBack.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {

            @Override
            public void onMenuActorClicked(MenuActor actor) {
                // Back only reports the cancel; closing the screen is left to the listener.
                if (listener != null)
                    listener.onCancel();
            }
        });

        GdxUtils.requestRendering();
    }

    public PinListener getPinListener() {
        return listener;
    }

    public void setPinListener(PinListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the typed PIN on confirm, or onCancel from the back button.
     */
    public interface PinListener {
        void onPinChanged(String pin);

        void onCancel();
    }

    @Override
    protected boolean removeCardActor() {
        return false;
    }

    @Override
    protected void addCard(BaseActor tileActor) {
    }
}
