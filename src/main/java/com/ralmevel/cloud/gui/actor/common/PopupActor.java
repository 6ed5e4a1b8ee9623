/*
 * A popup panel that shows an icon on the left and, to its right, a scrollable column with a
 * wrapped title above a wrapped body text. prepareFont loads fonts for both strings. updateContent
 * then looks those fonts up, creates the icon image, vertical group, two labels and scroll pane on
 * first use, and positions them from the style's indent and image size. Each setter stores the new
 * value, updates an existing widget straight away and calls postUpdate.
 */
package com.ralmevel.cloud.gui.actor.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.PopupActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.utils.SkinUtils;

public class PopupActor extends BaseActor {
    private static final String TAG = PopupActor.class.getSimpleName();

    private String title;
    private String text;
    private Drawable icon;

    private Label titleLabel;

    /**
     * Both label styles are single instances mutated on each updateContent, so the labels built
     * from them share the latest font and colour.
     */
    private Label.LabelStyle titleLabelStyle = new Label.LabelStyle();

    private Label textLabel;

    private Label.LabelStyle textLabelStyle = new Label.LabelStyle();

    private Image iconActor;
    private VerticalGroup group;

    private RalmevelScrollPane scroll;

    private Skin scrollSkin;

    public PopupActor(Skin skin, Drawable icon, String title, String text) {
        super(skin, PopupActorStyle.class);
        this.icon = icon;
        this.title = title;
        this.text = text;
    }

    /**
     * The body is empty and does not call super, so no highlight frame is drawn for this actor.
     */
    @Override
    protected void drawHighlightFrame(BaseActorStyle s, Batch batch, float parentAlpha) {

    }

    @Override
    protected void prepareFont(BaseActorStyle s) {
        super.prepareFont(s);
        final PopupActorStyle style = (PopupActorStyle) s;
        final FontStorage fontStorage = getFontStorage();
        fontStorage.loadFontForString(title, style.headerStyle);
        fontStorage.loadFontForString(text, style.textStyle);
    }

    @Override
    protected void updateContent(BaseActorStyle s) {
        super.updateContent(s);
        final PopupActorStyle style = (PopupActorStyle) s;
        try {
            final FontStorage fontStorage = getFontStorage();
            titleLabelStyle.font = fontStorage.getFontForString(title, style.headerStyle);
            titleLabelStyle.fontColor = style.headerStyle.fontColor;
            textLabelStyle.font = fontStorage.getFontForString(text, style.textStyle);
            textLabelStyle.fontColor = style.textStyle.fontColor;

            // Sizes are truncated to int. If either is below 5 (for example, 4.9 becomes 4),
            // nothing is built or moved, and widgets from an earlier pass stay as they were.
            final int text2Font = (int) style.textStyle.getTextSize(getHeight());
            final int textFont = (int) style.headerStyle.getTextSize(getHeight());

            if (text2Font >= 5 && textFont >= 5) {
                // The image is added even when icon is null. It then has no drawable until setIcon
                // supplies one.
                if (iconActor == null) {
                    iconActor = new Image();
                    addActor(iconActor);
                }
                if (icon != null) {
                    iconActor.setDrawable(icon);
                }
                if (group == null) {
                    group = new VerticalGroup();
                }

                // The title is added to the group before the text label, which fixes their
                // top-to-bottom order.
                if (titleLabel == null) {
                    titleLabel = new Label(title, titleLabelStyle);
                    titleLabel.setWrap(true);
                    group.addActor(titleLabel);
                } else {
                    titleLabel.setText(title);
                    titleLabel.setStyle(titleLabelStyle);
                }

                if (textLabel == null) {
                    textLabel = new Label(text, textLabelStyle);
                    textLabel.setWrap(true);
                    group.addActor(textLabel);
                } else {
                    textLabel.setText(text);
                }

                // The scroll pane wraps the group and is created once with the shared UI skin. Its
                // scroll bars are set not to fade.
                if (scroll == null) {
                    scrollSkin = SkinUtils.uiSkin();
                    scroll = new RalmevelScrollPane(group, scrollSkin);
                    scroll.setScrollBarPositions(true, true);
                    scroll.setFadeScrollBars(false);
                    addActor(scroll);
                }

                final float pad = style.getIndent(getWidth(), getHeight());
                final float imageSize = style.getImageSize(getWidth(), getHeight());

                // Example: width 400, height 200, pad 10 and image 60 put the scroll pane at (70,
                // 10) with a size of 320 by 180.
                scroll.setPosition(pad + imageSize, pad);
                scroll.setSize(getWidth() - pad * 2f - imageSize, getHeight() - pad * 2f);

                // Makes the group stretch its labels to its full width, so wrapping follows the
                // pane's width.
                group.fill(1f);

                scroll.layout();

                iconActor.setSize(imageSize, imageSize);
                // The icon sits at the top of the actor, half an indent from the left. With the
                // numbers above, it is 60 by 60 at (5, 140).
                iconActor.setPosition(pad / 2f, getHeight() - imageSize);
            }
        } catch (Exception e) {
            GdxUtils.error(TAG, "updateContent", e);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        // Before the first updateContent there is no label, so only the field is kept.
        if (titleLabel != null) {
            titleLabel.setText(title);
        }
        postUpdate();
    }

    public void setText(String text) {
        this.text = text;
        if (textLabel != null) {
            textLabel.setText(text);
        }
        postUpdate();
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        if (iconActor != null) {
            iconActor.setDrawable(icon);
        }
        postUpdate();
    }
}
