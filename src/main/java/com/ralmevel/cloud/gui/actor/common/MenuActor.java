/*
 * A clickable menu tile that shows an optional icon filling its bounds and a header label, and
 * reports clicks to a single listener. Each constructor stores the text and icon, then marks the
 * actor triggerable. The overridden hooks split the work: prepareFont loads the header font,
 * updateContent builds or refreshes the label and lays it out, update sizes the icon rectangle,
 * and drawContent paints the icon after the base content. Setters that change text, icon or
 * alignment store the value and then call postUpdate.
 */
package com.ralmevel.cloud.gui.actor.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.MenuActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

public class MenuActor extends BaseActor {
    private static final String TAG = MenuActor.class.getSimpleName();

    public interface MenuActorClickedListener {
        void onMenuActorClicked(MenuActor actor);
    }

    private String headerText;

    private Label header;
    private Label.LabelStyle headerStyle;

    /**
     * Alignment applied to the header on every updateContent; it starts centred.
     */
    private int align = Align.center;

    private MenuActorClickedListener menuActorTriggeredListener;

    /**
     * Icon bounds in local coordinates. update resets them to the actor's full size, and
     * drawContent reads them.
     */
    protected final Rectangle iconRectangle = new Rectangle();

    protected Drawable icon;

    /**
     * Chooses between the two header layouts in updateContent.
     */
    private boolean textCenteredHorizontal = false;

    public MenuActor(String headerText, TextureRegion icon, Skin skin) {
        super(skin, MenuActorStyle.class);
        this.headerText = headerText;
        // A null region leaves icon null, and drawContent then skips the icon.
        if (icon != null) {
            this.icon = new TextureRegionDrawable(icon);
        }
        initializeMenu();
    }

    public MenuActor(String title, Skin skin) {
        super(skin, MenuActorStyle.class);
        this.headerText = title;
        initializeMenu();
    }

    public MenuActor(String headerText, Drawable icon, Skin skin) {
        super(skin, MenuActorStyle.class);
        this.headerText = headerText;
        this.icon = icon;
        initializeMenu();
    }

    /**
     * Lets callers pass a MenuActorStyle subclass. The generic bound keeps the casts in
     * prepareFont and updateContent valid.
     */
    public MenuActor(String headerText, Drawable icon, Skin skin, Class<? extends MenuActorStyle> styleClass) {
        super(skin, styleClass);
        this.headerText = headerText;
        this.icon = icon;
        initializeMenu();
    }

    private void initializeMenu() {
        setTriggerable(true);
    }

    public void setText(String text) {
        headerText = text;
        // The label exists only after the first updateContent. Before that, only the field
        // changes, and updateContent picks it up when the label is built.
        if (header != null) {
            header.setText(headerText);
        }
        postUpdate();
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setTextCenteredHorizontal(boolean textCenteredHorizontal) {
        this.textCenteredHorizontal = textCenteredHorizontal;
    }

    @Override
    protected void update() {
        super.update();
        iconRectangle.set(0f, 0f, getWidth(), getHeight());
    }

    @Override
    protected void prepareFont(BaseActorStyle s) {
        super.prepareFont(s);
        final MenuActorStyle style = (MenuActorStyle) s;
        // preload the header font
        getFontStorage().getFontForString(headerText, style.headerStyle);
    }

    @Override
    protected void updateContent(BaseActorStyle s) {
        super.updateContent(s);
        final MenuActorStyle style = (MenuActorStyle) s;
        // Any exception from font lookup or layout is logged and swallowed, so the label may keep
        // its earlier text, style or size.
        try {
            // The style object and the label are created once and reused. Later calls only refresh
            // the font, colour, text and style.
            if (headerStyle == null) {
                headerStyle = new Label.LabelStyle();
            }

            headerStyle.font = (getFontStorage().getFontForString(headerText, style.headerStyle));
            headerStyle.fontColor = style.headerStyle.fontColor;

            if (header == null) {
                header = new Label(headerText, headerStyle);
                header.setEllipsis(true);
                addActor(header);
            } else {
                header.setText(headerText);
                header.setStyle(headerStyle);
            }

            header.setAlignment(align);
            // The indent is applied on both sides: a width of 200 with pad 10 gives a label 180
            // wide.
            final float pad = style.getIndent(getWidth(), getHeight());
            // Centred mode: the text wraps without ellipsis in a box half the actor's height,
            // centred vertically. For a height of 120, the box is 60 high at y 30.
            if(textCenteredHorizontal) {
                header.setEllipsis(false);
                header.setWrap(true);
                header.setSize(getWidth() - 2f * pad, getHeight() / 2f);
                header.setPosition(pad, (getHeight() - header.getHeight()) / 2f);
            }else {
                // Default mode: a strip one text size high, placed at the bottom-left indent.
                header.setSize(getWidth() - 2f * pad, style.headerStyle.getTextSize(getHeight()));
                header.setPosition(pad, pad);
                header.setWrap(true);
            }
            header.layout();

        } catch (Exception e) {
            GdxUtils.error(TAG, "updateContent: ", e);
        }
    }

    @Override
    protected void drawContent(BaseActorStyle s, Batch batch, float parentAlpha) {
        super.drawContent(s, batch, parentAlpha);
        if (icon != null) {
            // Drawn after super.drawContent, so the icon covers whatever the base draws.
            icon.draw(batch, iconRectangle.x, iconRectangle.y, iconRectangle.width, iconRectangle.height);
        }
    }

    @Override
    public void trigger() {
        // Clicks are ignored when no listener is set.
        if (menuActorTriggeredListener != null) {
            menuActorTriggeredListener.onMenuActorClicked(this);
        }
    }

    public MenuActorClickedListener getMenuActorTriggeredListener() {
        return menuActorTriggeredListener;
    }

    public void setMenuActorTriggeredListener(MenuActorClickedListener menuActorTriggeredListener) {
        this.menuActorTriggeredListener = menuActorTriggeredListener;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        postUpdate();
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setHeaderCenterText() {
        this.align = Align.center;
        postUpdate();
    }

    public void setAlign(int align) {
        this.align = align;
        postUpdate();
    }

    public String getActorName() {
        return headerText;
    }
}
