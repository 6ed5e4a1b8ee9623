/*
 * Draws one selectable level tile with a centred text label and a check icon in the top-right
 * corner while it is active. updateContent rebuilds the label style, lays out the label and
 * computes the icon's position and size from the current actor size. drawContent paints that icon
 * after the base content. activateAction and deactivateAction only set or clear the icon and ask
 * for a redraw, so a non-null stateIcon is what marks the tile as checked on screen.
 */
package com.ralmevel.cloud.gui.actor.parent;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.gui.actor.base.TwoStateActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.ParentControlActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

/**
 * Класс отображения радио кнопки родительского контроля
 * 
 */
public class ParentControlActor extends TwoStateActor {
    private static final String TAG = ParentControlActorStyle.class.getSimpleName();
    private final String text;
    private Label label;
    private Drawable stateIcon;
    private Label.LabelStyle labelStyle = new Label.LabelStyle();
    private float iconSize;
    private float iconX;
    private float iconY;
    /**
     * Set by the owning group to the level's id, and read back when this tile becomes the checked
     * one.
     */
    public String extId;

    /**
     * Создаёт экземпляр
     * 
     * @param skin скин для отображения
     * @param text текст для показа
     * @param state состояние (выбран или нет)
     */
    public ParentControlActor(Skin skin, String text, boolean state) {
        super(skin, ParentControlActorStyle.class, state);

        this.text = text;
    }

    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);

        final ParentControlActorStyle s = (ParentControlActorStyle) skin;

        try {
            // The font is chosen for the current height on every update, so resizing the actor
            // changes the text size.
            labelStyle.font = s.textStyle.getFontForHeight(getHeight());
            labelStyle.fontColor = s.textStyle.fontColor;

            final float indent = s.getIndent(getWidth(), getHeight());

            // The label is created on the first update and reused after that, so repeated updates
            // never add a second label.
            if (label == null) {
                label = new Label(text, labelStyle);
                label.setEllipsis(true);
                label.setAlignment(Align.center);
                addActor(label);
            } else {
                label.setStyle(labelStyle);
                label.setText(text);
            }

            final float textSize = s.textStyle.getTextSize(getHeight());
            // Centres the label vertically and insets it by indent on both sides: with height 100
            // and textSize 20 it sits at y 40, 20 high.
            label.setPosition(indent, getHeight() / 2 - textSize / 2);
            label.setSize(getWidth() - indent * 2, textSize);

            iconSize = s.getIconSize(getWidth(), getHeight());

            // Places the icon half an icon in from the right and top edges: width 200 and iconSize
            // 20 give iconX 170, leaving a 10 pixel margin.
            iconX = getWidth() - iconSize * 1.5f;
            iconY = getHeight() - iconSize * 1.5f;
        } catch (final Exception e) {
            // Any failure while laying out is logged and the earlier layout stays in place.
            GdxUtils.error(TAG, "updateContent", e);
        }
    }

    @Override
    protected void drawContent(BaseActorStyle skin, Batch batch, float parentAlpha) {
        super.drawContent(skin, batch, parentAlpha);

        if (stateIcon != null)
            stateIcon.draw(batch, iconX, iconY, iconSize, iconSize);
    }

    @Override
    protected void activateAction() {

        // Loading the icon is what makes drawContent show the check mark.
        stateIcon = getDrawableRegion("interface", "little6");

        GdxUtils.requestRendering();
    }

    @Override
    protected void deactivateAction() {
        stateIcon = null;

        GdxUtils.requestRendering();
    }
}
