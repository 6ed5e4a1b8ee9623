/*
 * Shows a record's title, time and scrollable body text, with an optional status icon at the top
 * right. The setters store the strings and call postUpdate. updateContent then creates the three
 * labels and the scroll pane on its first pass, restyles and refills them on later passes, and
 * lays them out from the top down. prepareFont loads glyphs for the same strings beforehand.
 * Highlighting works in one of two modes: either the base highlight, or a scroll highlight that
 * only swaps the scroll pane between its active and inactive skin styles in update. UP and DOWN
 * keys scroll the body text.
 */
package com.ralmevel.cloud.gui.actor.record;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.RalmevelScrollPane;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.ReminderInfoActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.utils.SkinUtils;

import org.apache.commons.lang3.StringUtils;

public class RecordInfoActor extends BaseActor {
    // Static data
    private static final String TAG = RecordInfoActor.class.getSimpleName();

    // Fields and properties
    private Skin inputSkin;
    private String text;
    private Label textLabel;
    private RalmevelScrollPane scrollPane;
    /**
     * When enableScrollHighlight is set, setHighlight stores its value here instead of in the base
     * class. updateStyles reads it to pick the scroll pane style.
     */
    private boolean scrollHighlight;
    private String title;
    private Label titleLabel;
    private Label.LabelStyle labelStyleTitle = new Label.LabelStyle();
    private String time;
    private Label timeLabel;
    private Label.LabelStyle labelStyleTime = new Label.LabelStyle();
    private Label.LabelStyle labelStyle = new Label.LabelStyle();
    /**
     * Status icon chosen in updateContent: rec_black when the record is finished, otherwise rec.
     */
    private Drawable rec;
    private boolean isFinished;
    /**
     * Icon geometry is computed in updateContent and read by drawContent.
     */
    private float iconW;
    private float iconH;
    private float iconXStart;
    private float iconX;
    private float iconY;
    private boolean showIcon;
    private boolean enableScrollHighlight = false;

    // Constructors
    public RecordInfoActor(Skin skin, boolean showIcon) {
        super(skin, ReminderInfoActorStyle.class);
        this.showIcon = showIcon;
        initializeInfo();
    }

    // Inits
    private void initializeInfo() {
        setTouchable(Touchable.enabled);
    }

    @Override
    protected ClickListener createClickListener() {
        // Each touch override defers unchanged to the base listener.
        return new BaseActor.BaseClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
            }
        };
    }

    @Override
    protected void prepareFont(BaseActorStyle style) {
        // Loads glyphs for the current title, text and time in the fonts each will be drawn with.
        // This lets the labels built in updateContent render these strings.
        super.prepareFont(style);
        ReminderInfoActorStyle rStyle = (ReminderInfoActorStyle)style;
        FontStorage fs = getFontStorage();
        fs.loadFontForString(title, rStyle.headerStyle);
        fs.loadFontForString(text, rStyle.textStyle);
        fs.loadFontForString(time, rStyle.headerStyle2);
    }

    // Loaders
    @Override
    protected void updateContent(BaseActorStyle style) {
        super.updateContent(style);
        ReminderInfoActorStyle rStyle = (ReminderInfoActorStyle)style;
        FontStorage fs =  getFontStorage();
        try {
            rec= isFinished? rStyle.rec_black : rStyle.rec;
            // The UI skin is fetched once. It supplies the scroll pane's skin and its active and
            // inactive styles.
            if (inputSkin == null) {
                inputSkin = SkinUtils.uiSkin();
            }

            float indent, tHeight, iconSize;
            tHeight = rStyle.textStyle.getTextSize(getHeight());
            rStyle.headerStyle.getTextSize(getHeight());
            iconSize = rStyle.getIconSize(getWidth(), getHeight());
            indent = rStyle.getIndent(getWidth(), getHeight());
            // The icon sits one indent in from the right edge and one indent plus a text line
            // below the top.
            iconX = iconXStart = getWidth() - iconSize - indent;
            iconY = getHeight() - indent - tHeight;
            iconW = iconH = iconSize;
            labelStyle.font = fs.getFont(rStyle.textStyle);
            labelStyle.fontColor = rStyle.textStyle.fontColor;
            labelStyleTitle.font = fs.getFont(rStyle.headerStyle);
            labelStyleTitle.fontColor = rStyle.headerStyle.fontColor;
            labelStyleTime.font = fs.getFont(rStyle.headerStyle2);
            labelStyleTime.fontColor = rStyle.headerStyle.fontColor;
            // Children are created only on the first pass. Later passes reuse them and only
            // reapply the style and text.
            if (titleLabel == null) {
                titleLabel = new Label(title, labelStyleTitle);
                titleLabel.setEllipsis(true);
                titleLabel.setAlignment(Align.topLeft);
                addActor(titleLabel);
            } else {
                titleLabel.setStyle(labelStyleTitle);
                titleLabel.setText(title);
            }

            if (textLabel == null) {
                textLabel = new Label(text, labelStyle);
                textLabel.setWrap(true);
                textLabel.setAlignment(Align.topLeft);
                addActor(textLabel);
            } else {
                textLabel.setStyle(labelStyle);
                textLabel.setText(text);
            }

            if (timeLabel == null) {
                timeLabel = new Label(time, labelStyleTime);
                timeLabel.setWrap(true);
                timeLabel.setAlignment(Align.topLeft);
                addActor(timeLabel);
            } else {
                timeLabel.setStyle(labelStyleTime);
                timeLabel.setText(time);
            }
            if (scrollPane == null) {
                // The scroll pane wraps the text label, so long text scrolls inside it instead of
                // enlarging the actor.
                scrollPane = new RalmevelScrollPane(textLabel, inputSkin);
                scrollPane.setScrollBarPositions(true, true);
                scrollPane.setFadeScrollBars(false);
                addActor(scrollPane);
            }
            float y,x;
            // Layout runs top-down from y. With height 400, indent 10 and text size 20, the title
            // goes at (10, 370) and y becomes 350. The time goes at (10, 350) and y drops by 40 +
            // 54 to 256. The scroll pane then sits at (10, 10) with height 256. A missing title or
            // time gives its space to the scroll pane.
            y = getHeight() - indent - tHeight;
            x = indent;
            if (!StringUtils.isEmpty(title)){
                titleLabel.setPosition(x, y);
                y -= tHeight;
                // The width leaves room for two icon widths on the right so the title does not run
                // under the icon.
                titleLabel.setWidth(getWidth()- indent * 2 - iconW * 2);
                titleLabel.setHeight(tHeight);
            }

            if(!StringUtils.isEmpty(time)) {
                timeLabel.setPosition(x, y);
                y -=  tHeight * 2 + getHeight() * 0.135f;
                timeLabel.setHeight(tHeight);
            }
            scrollPane.setPosition(x, indent);
            scrollPane.setSize(getWidth() - indent * 2, y);

        } catch (Exception e) {
            // Any failure is logged, and the layout stays as far as it got.
            GdxUtils.error(TAG, "update", e);
        }
    }

    @Override
    protected void drawContent(BaseActorStyle style, Batch batch, float parentAlpha) {
        super.drawContent(style, batch, parentAlpha);
        if (showIcon && rec != null){
            // The icon is drawn 1.5 times as wide as it is tall.
            rec.draw(batch, iconX, iconY,iconW*1.5f, iconH );
        }
    }

    // Public methods
    public void setText(String text) {
        // Once the label exists it is refreshed at once, and postUpdate also schedules a full
        // relayout.
        this.text = text;
        if (textLabel != null) {
            textLabel.setText(text);
            textLabel.setStyle(labelStyle);
        }
        postUpdate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void update() {
        super.update();
        updateStyles();
    }

    // other methods
    private void updateStyles() {
        // There is nothing to style until updateContent has built the scroll pane and fetched the
        // skin.
        if (scrollPane == null || inputSkin == null) return;
        // The active style is used only when scroll highlighting is enabled and the actor is
        // highlighted.
        if (!enableScrollHighlight || !scrollHighlight ) {
            scrollPane.setStyle(inputSkin.get("inactive", RalmevelScrollPane.ScrollPaneStyle.class));
        } else {
            scrollPane.setStyle(inputSkin.get("active", RalmevelScrollPane.ScrollPaneStyle.class));
        }
    }

    public void setTitle(String title) {
        this.title = title;
        postUpdate();
    }

    public String getTitle() {
        return title;
    }

    public void setTime(String t) {
        this.time=t;
        postUpdate();
    }

    private void moveUp(RalmevelScrollPane scrollPane) {
        if (scrollPane != null) {
            // Each key press moves the scroll position by a quarter of this actor's height, for
            // example 100 for a height of 400. It then requests a frame so the move is drawn.
            scrollPane.setScrollY(scrollPane.getScrollY() - getHeight() / 4f);
            GdxUtils.requestRendering();
        }
    }

    private void moveDown(RalmevelScrollPane scrollPane) {
        if (scrollPane != null) {
            scrollPane.setScrollY(scrollPane.getScrollY() + getHeight() / 4f);
            GdxUtils.requestRendering();
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        // Only UP and DOWN are consumed. Other keys return false so they reach other handlers.
        boolean result = false;
        switch (keycode) {
            case Input.Keys.UP:
                moveUp(scrollPane);
                result = true;
                break;
            case Input.Keys.DOWN:
                moveDown(scrollPane);
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void setHighlight(boolean highlight) {
        if (enableScrollHighlight) {
            scrollHighlight = highlight;
        } else {
            super.setHighlight(highlight);
        }
        // Both branches schedule an update so updateStyles reapplies the scroll pane style.
        postUpdate();
    }

    @Override
    public boolean getHighlight() {
        return (enableScrollHighlight ? scrollHighlight : super.getHighlight());
    }

    public void setEnableScrollHighlight(boolean enableScrollHighlight) {
        // Takes effect on the next update, since no update is scheduled here.
        this.enableScrollHighlight = enableScrollHighlight;
    }

    public void setIsFinished(boolean finished) {
        isFinished = finished;
        postUpdate();
    }

}
