/*
 * Shows one wrapped, bottom-left aligned label inset by the skin's indent on every side. setText
 * only stores the value; the label shows it after the next updateContent, which loads its glyphs,
 * refreshes the shared LabelStyle, and creates the Label on the first call or updates text, style
 * and layout afterwards.
 */
package com.ralmevel.cloud.gui.actor.common;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.LabelActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

public class LabelActor extends BaseActor {

    private final static String TAG = LabelActor.class.getSimpleName();

    /**
     * One style instance is shared with the internal label and refreshed in place on each update.
     */
    private final Label.LabelStyle labelStyle = new Label.LabelStyle();
    /** for internal caching */
    private String text;
    private Label internalLabel;

    public LabelActor(Skin skin) {
        super(skin, LabelActorStyle.class);
    }

    protected LabelActor(final Skin skin, final Class<? extends LabelActorStyle> skinClazz) {
        super(skin, skinClazz);
    }
    
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void prepareFont(BaseActorStyle skin) {
        super.prepareFont(skin);

        final LabelActorStyle labelImageActorSkin = (LabelActorStyle)skin;
        final TextStyle textStyle = labelImageActorSkin.textStyle;
        FontStorage fontStorage = getFontStorage();
        // Loads glyphs for the cached text so the font taken in updateContent covers it.
        fontStorage.loadFontForString(text, textStyle);
    }

    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);

        final LabelActorStyle labelImageActorSkin = (LabelActorStyle)skin;
        final TextStyle textStyle = labelImageActorSkin.textStyle;

        try {
            FontStorage fontStorage = getFontStorage();
            // Glyphs are loaded again here because setText may have changed the text since
            // prepareFont ran.
            fontStorage.loadFontForString(text, textStyle);
            labelStyle.font = fontStorage.getFont(textStyle);
            labelStyle.fontColor = textStyle.fontColor;

            float contentIndent = skin.getIndent(getWidth(), getHeight());
            if (internalLabel == null) {
                internalLabel = new Label(text, labelStyle);
                internalLabel.setEllipsis(false);
                internalLabel.setAlignment(Align.bottom | Align.left);
                internalLabel.setWrap(true);
                addActor(internalLabel);
            } else {
                internalLabel.setText(text);
                internalLabel.setStyle(labelStyle);
                // Layout is recomputed explicitly because the text and style may both have changed
                // on an existing label.
                internalLabel.layout();
            }
            internalLabel.setPosition(contentIndent, contentIndent);
            // The label fills the actor minus the indent on each side: width 200, height 60 and
            // indent 10 give a 180x40 label at (10, 10).
            internalLabel.setSize(getWidth() - 2 * contentIndent, getHeight() - 2 * contentIndent);
        } catch (Exception e) {
            GdxUtils.error(TAG, "update: ", e);
        }
    }
}
