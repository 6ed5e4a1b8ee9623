/*
 * Shows a wrapping text label inset from the actor's edges and calls a callback when triggered.
 * setText stores the text and hands it to postUpdate; updateContent then picks a font for that
 * text and lays the label out.
 */
package com.ralmevel.cloud.gui.actor;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.TextActorStyle;

public class TextActor extends BaseActor {

    public interface OnClicked {
        public void onClicked(TextActor btn);
    }

    private Label label;

    private Label.LabelStyle labelStyle;

    private String text;

    private OnClicked onClicked;

    public TextActor(Skin skin) {
        super(skin, TextActorStyle.class);
    }

    /**
     * With no listener set, triggering does nothing.
     */
    @Override
    public void trigger() {
        if (onClicked != null) {
            onClicked.onClicked(this);
        }
    }

    /**
     * Asks the font storage for a font fitting the current text, so that font is ready before
     * updateContent requests it again.
     */
    @Override
    protected void prepareFont(BaseActorStyle skin) {
        super.prepareFont(skin);
        TextActorStyle btnSkin = (TextActorStyle) skin;

        getFontStorage().getFontForString(text, btnSkin.textStyle);
    }

    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);
        TextActorStyle btnSkin = (TextActorStyle) skin;

        if (labelStyle == null) {
            labelStyle = new Label.LabelStyle();
        }

        labelStyle.font = getFontStorage().getFontForString(text, btnSkin.textStyle);
        labelStyle.fontColor = btnSkin.textStyle.fontColor;

        // The label is created once; later calls change its text and style in place.
        if (label == null) {
            label = new Label(text, labelStyle);
            label.setEllipsis(false);
            label.setWrap(true);
            label.setAlignment(Align.bottomLeft);
            addActor(label);
        } else {
            label.setText(text);
            label.setStyle(labelStyle);
        }

        // The label is inset by the indent on every side: a 200x80 actor with indent 10 gives a
        // label at (10, 10) sized 180x60.
        float pad = btnSkin.getIndent(getWidth(), getHeight());

        label.setPosition(pad, pad);
        label.setSize(getWidth() - 2 * pad, getHeight() - 2 * pad);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        postUpdate();
    }

    public OnClicked getOnClicked() {
        return onClicked;
    }

    public void setOnClicked(OnClicked onClicked) {
        this.onClicked = onClicked;
    }
}
