/*
 * Shows an optional time line, a title and a scrollable body text inside one tile, optionally with
 * record and reminder icons for a schedule. Setters store values and call postUpdate.
 * updateContent creates the labels and scroll pane on its first run, reuses them afterwards, and
 * lays them out top-down from the tile's top edge. DPAD up and down scroll the text by a quarter
 * of the tile height. Highlight flags choose the scroll pane's active or inactive style in
 * update(), and hightlightBothTileAndScroll and enableScrollHighlight decide whether a highlight
 * goes to the tile, the scroll pane or both.
 */
package com.ralmevel.cloud.gui.actor.epg;

import com.galleza.ralmevel.api.entity.Schedule;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.RalmevelScrollPane;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.InfoActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.utils.SkinUtils;

import org.apache.commons.lang3.StringUtils;

public class EPGInfoActor extends BaseActor {
    private static final String TAG = EPGInfoActor.class.getSimpleName();
    private String title;
    private String text;
    private String time;

    private Label timeLabel;
    private Label titleLabel;
    private Label textLabel;
    private RalmevelScrollPane scrollPane;
    private RalmevelScrollPane highlightedScrollPane;
    private Skin inputSkin;

    private float iconW, iconH;
    /**
     * iconX moves left while icons are drawn in a frame and is reset to iconXStart afterwards.
     */
    private float iconXStart, iconX, iconY;
    private Drawable rem;
    private Drawable rec;

    private Label.LabelStyle labelStyleTitle = new Label.LabelStyle();
    private Label.LabelStyle labelStyle = new Label.LabelStyle();

    private boolean scrollHighlight;
    private boolean enableScrollHighlight = false;
    private boolean hightlightBothTileAndScroll = true;

    protected boolean showIcon;
    private Schedule schedule;

    /**
     * With a null schedule or showIcon false, no icons are drawn. EPGChannelGroup passes false and
     * null.
     */
    public EPGInfoActor(Skin skin, boolean showIcon, Schedule schedule) {
        super(skin, InfoActorStyle.class);
        this.schedule = schedule;
        this.showIcon = showIcon;
        initializeInfo();
    }

    private void initializeInfo() {
        // Enabling touch lets the click listener from createClickListener receive events.
        setTouchable(Touchable.enabled);
    }

    @Override
    protected ClickListener createClickListener() {
        return new BaseActor.BaseClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean consumed = super.touchDown(event, x, y, pointer, button);
                return consumed;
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

    private void setStartHighlight() {
        if (scrollPane != null && textLabel != null &&
                highlightedScrollPane == null) {
            textLabel.layout();
            scrollPane.layout();
            if (scrollPane.isScrollY()) {
                highlightedScrollPane = scrollPane;
            }
        }
    }

    @Override
    protected void prepareFont(BaseActorStyle skin) {
        super.prepareFont(skin);
        InfoActorStyle style = (InfoActorStyle) skin;
        FontStorage fontStorage = getFontStorage();
        fontStorage.loadFontForString(text, style.textStyle);
        fontStorage.loadFontForString(title, style.headerStyle);
    }

    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);
        InfoActorStyle style = (InfoActorStyle) skin;
        try {
            rem = style.rem;
            rec = style.rec;

            if (inputSkin == null) {
                inputSkin = SkinUtils.uiSkin();
            }
            float textHeight = style.textStyle.getTextSize(getHeight());
            style.headerStyle.getTextSize(getHeight());
            float iconWH = style.getIconSize(getWidth(), getHeight());
            float indent = style.getIndent(getWidth(), getHeight());
            this.iconW = iconWH;
            this.iconH = iconWH;
            // The icon is right-aligned with one indent of margin. For example, width 400, icon 40
            // and indent 10 give x 350. Height 200 with textHeight 30 gives iconY 160.
            this.iconXStart = this.iconX = getWidth() - iconWH - indent;
            this.iconY = getHeight() - indent - textHeight;

            FontStorage fontStorage = getFontStorage();
            labelStyle.font = fontStorage.getFontForString(text, style.textStyle);
            labelStyle.fontColor = style.textStyle.fontColor;

            labelStyleTitle.font = fontStorage.getFontForString(title, style.headerStyle);
            labelStyleTitle.fontColor = style.headerStyle.fontColor;

            // Each label is created once and reused. Later passes only change its text and style.
            if (titleLabel == null) {
                titleLabel = new Label(title, labelStyleTitle);
                titleLabel.setEllipsis(true);
                titleLabel.setAlignment(Align.topLeft);
                addActor(titleLabel);
            } else {
                titleLabel.setText(title);
                titleLabel.setStyle(labelStyleTitle);
            }
            if (textLabel == null) {
                textLabel = new Label(text, labelStyle);
                textLabel.setWrap(true);
                textLabel.setAlignment(Align.topLeft);
                addActor(textLabel);
            } else {
                textLabel.setText(text);
                textLabel.setStyle(labelStyle);
            }

            if (timeLabel == null) {
                // The time line uses the title's style, not the body style.
                timeLabel = new Label(time, labelStyleTitle);
                timeLabel.setWrap(true);
                timeLabel.setAlignment(Align.topLeft);
                addActor(timeLabel);
            } else {
                timeLabel.setText(time);
                timeLabel.setStyle(labelStyleTitle);
            }

            // The scroll pane wraps textLabel, so textLabel must be created before this point.
            if (scrollPane == null) {
                scrollPane = new RalmevelScrollPane(textLabel, inputSkin);
                scrollPane.setScrollBarPositions(true, true);
                scrollPane.setFadeScrollBars(false);
                addActor(scrollPane);
            }

            // Rows go downward from the top. Only a non-empty time moves the line down by one text
            // height; the title sits on the current line without moving it.
            float upYLine = getHeight() - indent - textHeight;
            if (!StringUtils.isEmpty(time)) {
                timeLabel.setPosition(indent, upYLine);
                upYLine -= textHeight;
                timeLabel.setHeight(textHeight);
            }

            if (!StringUtils.isEmpty(title)) {
                titleLabel.setPosition(indent, upYLine);
                titleLabel.setWidth(getWidth() - 2 * indent);
                titleLabel.setHeight(textHeight);
            }

            scrollPane.setPosition(indent, indent);
            // The pane runs from the indent up to 13% of the height below the title line. For
            // example, height 200, indent 10 and textHeight 30 put the title at 160 and give 160 −
            // 26 − 10 = 124. With a time line, the title drops to 130 and the height becomes 94.
            scrollPane.setSize(getWidth() - 2 * indent, upYLine - 0.13f * getHeight() - indent);
        } catch (Exception e) {
            GdxUtils.log(TAG, "updateContent: " + e);
        }
    }

    @Override
    protected void drawContent(BaseActorStyle skin, Batch batch, float parentAlpha) {
        super.drawContent(skin, batch, parentAlpha);
        // The record icon is drawn 1.5 icon widths wide, starting half a width to the left. iconX
        // then shifts left by 1.95 widths so the reminder sits beside it. For example, iconX 350
        // and iconW 40 draw the record icon from 330 with width 60 and move the reminder to 272.
        if (showIcon && schedule != null) {
            if (rec != null && RalmevelApp.records().hasRecord(schedule)) {
                rec.draw(batch, this.iconX - 0.5f * this.iconW, this.iconY, this.iconW * 1.5f, this.iconH);
                this.iconX -= 1.9499999f * this.iconW;
            }
            if (rem != null && RalmevelApp.reminders().hasReminder(schedule)) {
                rem.draw(batch, this.iconX, this.iconY, this.iconW, this.iconH);
            }
            // The reset makes each frame start from the same position.
            iconX = iconXStart;
        }
    }

    /**
     * An existing label is updated at once. Before the first layout, the text is only stored and
     * picked up when the label is created.
     */
    public void setText(String text) {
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

    /**
     * The active style is used only when both enableScrollHighlight and scrollHighlight are set.
     * The step is skipped until updateContent has created the scroll pane and loaded the skin.
     * Both style names must exist in the UI skin.
     */
    private void updateStyles() {
        if (scrollPane != null && inputSkin != null) {
            if (enableScrollHighlight && scrollHighlight) {
                scrollPane.setStyle(inputSkin.get("active", RalmevelScrollPane.ScrollPaneStyle.class));
            } else {
                scrollPane.setStyle(inputSkin.get("inactive", RalmevelScrollPane.ScrollPaneStyle.class));
            }
        }
    }

    /**
     * Unlike setText, this only stores the title and posts an update. The label changes when
     * updateContent next runs.
     */
    public void setTitle(String title) {
        this.title = title;
        postUpdate();
    }

    public String getTitle() {
        return title;
    }

    public void setTime(String time) {
        this.time = time;
        postUpdate();
    }


    /**
     * Each step is a quarter of the tile height: for example, 50 pixels for a tile 200 high. The
     * two methods differ only in the sign.
     */
    private void moveUp(RalmevelScrollPane actor) {
        if (actor != null) {
            actor.setScrollY(actor.getScrollY() - getHeight() / 4);
            GdxUtils.requestRendering();
        }
    }

    private void moveDown(RalmevelScrollPane actor) {
        if (actor != null) {
            actor.setScrollY(actor.getScrollY() + getHeight() / 4);
            GdxUtils.requestRendering();
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        boolean consumed = false;

        switch (keycode) {
            case Input.Keys.DPAD_UP:
                consumed = true;
                moveUp(scrollPane);
                break;

            case Input.Keys.DPAD_DOWN:
                consumed = true;
                moveDown(scrollPane);
                break;
        }

        return consumed;
    }

    @Override
    public void setHighlight(boolean highlight) {
        if (hightlightBothTileAndScroll) {
            super.setHighlight(highlight);
            scrollHighlight = highlight;
        } else {
            if (enableScrollHighlight) {
                scrollHighlight = highlight;
            } else {
                super.setHighlight(highlight);
            }
        }
        postUpdate();
    }

    @Override
    public boolean getHighlight() {
        boolean ret = false;
        if (hightlightBothTileAndScroll) {
            ret = super.getHighlight();
        } else {
            if (enableScrollHighlight) {
                ret = scrollHighlight;
            } else {
                ret = super.getHighlight();
            }
        }
        return ret;
    }

    /**
     * Only stores the flag. The scroll style changes on the next update.
     */
    public void setEnableScrollHighlight(boolean enable) {
        enableScrollHighlight = enable;
    }

    public boolean isEnableScrollHighlight() {
        return enableScrollHighlight;
    }

}
