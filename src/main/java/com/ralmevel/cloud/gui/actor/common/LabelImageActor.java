/*
 * Adds up to three single-line, ellipsized labels over an image, stacked upward from a height
 * given as a fraction of the actor. Each update loads glyphs for the three texts into the shared
 * LabelStyle, and updateLabel creates, refreshes or removes each label depending on whether its
 * text is empty. setText updates existing labels and schedules an update; position, extra indent
 * and alignment setters take effect on the next content update, and the alignment is applied only
 * to the first label.
 */
package com.ralmevel.cloud.gui.actor.common;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.LabelImageActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import org.apache.commons.lang3.StringUtils;

public class LabelImageActor extends ImageActor {

    private final static String TAG = LabelImageActor.class.getSimpleName();

    private Label.LabelStyle labelStyle = new Label.LabelStyle();
    /**
     * Any of these is null while its text is null or empty.
     */
    private Label label1, label2, label3;
    /** for internal caching */
    private String text1, text2, text3;
    /**
     * Applied to each label in updateLabel and directly by setShowLabels.
     */
    private boolean showLabels = true;
    /**
     * Bottom of the first label as a fraction of the actor height, raised to at least the content
     * indent.
     */
    private float labelPosPercent = 0;
    private float labelPosExtraIndent = 0;
    private int textAligment = Align.left;

    public LabelImageActor(final Skin skin, final String text1, final String text2, final String text3) {
        super(skin, LabelImageActorStyle.class);
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
    }

    protected LabelImageActor(final Skin skin, final Class<? extends LabelImageActorStyle> skinClazz, final String text1, final String text2, final String text3) {
        super(skin, skinClazz);
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
    }

    /**
     * An empty or null text removes the label from the actor and returns null; otherwise the label
     * is created or refreshed, then placed at the given origin with the given width and one text
     * line of height. The pos and maxPos arguments are not read.
     */
    private Label updateLabel(Label label, int pos, int maxPos, String text, float startXPos, float width, float startYPos, float textSize) {
        if (StringUtils.isEmpty(text)) {
            if (label != null) {
                removeActor(label);
            }
            label = null;
        } else if (label == null) {
            label = new Label(text, labelStyle);
            label.setEllipsis(true);
            addActor(label);
        } else {
            label.setText(text);
            label.setStyle(labelStyle);
            label.layout();
        }
        
        if (label != null) {
            float ypos = startYPos; 
            label.setPosition(startXPos, ypos);
            label.setSize(width, textSize);
            label.setVisible(showLabels);
        }
       
        return label;
    }

    @Override
    protected void prepareFont(final BaseActorStyle skin) {
        super.prepareFont(skin);
        final LabelImageActorStyle labelImageActorSkin = (LabelImageActorStyle)skin;
        final TextStyle textStyle = labelImageActorSkin.textStyle;
        FontStorage fontStorage = getFontStorage();
        // Loads glyphs for all three texts so the single shared font covers each label.
        fontStorage.loadFontForString(text1, textStyle);
        fontStorage.loadFontForString(text2, textStyle);
        fontStorage.loadFontForString(text3, textStyle);
    }

    @Override
    protected void updateContent(final BaseActorStyle skin) {
        super.updateContent(skin);

        final LabelImageActorStyle labelImageActorSkin = (LabelImageActorStyle)skin;
        final TextStyle textStyle = labelImageActorSkin.textStyle;

        try {
            float textSize = textStyle.getTextSize(getHeight());
            FontStorage fontStorage = getFontStorage();
            fontStorage.loadFontForString(text1, textStyle);
            fontStorage.loadFontForString(text2, textStyle);
            fontStorage.loadFontForString(text3, textStyle);
            labelStyle.font = fontStorage.getFont(textStyle);
            labelStyle.fontColor = textStyle.fontColor;

            float contentIndent = skin.getIndent(getWidth(), getHeight());
            // Labels stack upward from this height: height 100, percent 0 and indent 5 clamp ypos
            // to 5, and with text size 20 the second label sits at 25 and the third at 45.
            float ypos = labelPosPercent * getHeight();
            if (ypos < contentIndent) {
                ypos = contentIndent;
            }
            // The extra indent shifts the labels right but the width still subtracts only the
            // plain indent on both sides.
            float xindent = contentIndent + labelPosExtraIndent;
            label1 = updateLabel(label1, 0, 3, text1, xindent, getWidth() - 2 * contentIndent, ypos, textSize);
            // The y position advances even when the label was removed, so an empty first text
            // leaves a gap below the second label.
            ypos += textSize;
            if (label1 != null) {
                label1.setAlignment(textAligment);
            }
            label2 = updateLabel(label2, 1, 3, text2, xindent, getWidth() - 2 * contentIndent, ypos, textSize);
            ypos += textSize;
            label3 = updateLabel(label3, 2, 3, text3, xindent, getWidth() - 2 * contentIndent, ypos, textSize);
        } catch (Exception e) {
            GdxUtils.error(TAG, "update: ", e);
            // After a failure the shared style is replaced with a new empty one, which the next
            // update fills with font and color again.
            labelStyle = new Label.LabelStyle();
        }
    }
    
    public void setLabelsAligment(final int textAligment) {
        this.textAligment = textAligment;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public String getText3() {
        return text3;
    }

    /**
     * Existing labels get the new text at once; postUpdate then creates or removes labels for
     * texts that changed between empty and non-empty.
     */
    public void setText(String text1, String text2, String text3) {
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        if (label1 != null) {
            label1.setText(text1);
        }
        if (label2 != null) {
            label2.setText(text2);
        }
        if (label3 != null) {
            label3.setText(text3);
        }
        postUpdate();
    }

    public void setPosText(float percent) {
        labelPosPercent = percent;
    }

    public void setShowLabels(boolean value) {
        // Changes visibility of existing labels now and of labels created later, since updateLabel
        // reads the same flag.
        showLabels = value;
        if (label1 != null) {
            label1.setVisible(value);
        }
        if (label2 != null) {
            label2.setVisible(value);
        }
        if (label3 != null) {
            label3.setVisible(value);
        }
    }

    public void setLabelPosExtraIndent(float labelPosExtraIndent) {
        this.labelPosExtraIndent = labelPosExtraIndent;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }
}
