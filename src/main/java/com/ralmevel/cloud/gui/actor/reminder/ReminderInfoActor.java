/*
 * Shows one reminder's title, time and body text, with the body inside a scroll pane and an
 * optional icon drawn near the top right corner. The setters store their string and call
 * postUpdate. updateContent creates the three labels and the scroll pane on its first run and
 * reuses them afterwards, refilling fonts sized from the actor's height and laying the labels out
 * from the top down. The up and down keys scroll the body by a quarter of the actor's height. When
 * scroll highlighting is enabled, the highlight is kept in this class and shown by switching the
 * scroll pane between the "active" and "inactive" styles of the UI skin, instead of being passed
 * to the base actor.
 */
package com.ralmevel.cloud.gui.actor.reminder;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.RalmevelScrollPane;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.ReminderInfoActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.utils.SkinUtils;

import org.apache.commons.lang3.StringUtils;

public class ReminderInfoActor extends BaseActor {
    private static final String TAG = ReminderInfoActor.class.getSimpleName();
    private String title;
    private Label titleLabel;
    /**
     * The label style objects are allocated once and refilled on each updateContent; each label is
     * then given its style again.
     */
    private Label.LabelStyle labelStyleTitle = new Label.LabelStyle();
    private String time;
    private Label timeLabel;
    private Label.LabelStyle labelStyleTime = new Label.LabelStyle();
    private String text;
    /**
     * Highlight state used only while enableScrollHighlight is true; otherwise the base actor's
     * highlight applies.
     */
    private boolean scrollHighlight;
    private Label textLabel;
    private Label.LabelStyle labelStyle = new Label.LabelStyle();
    private RalmevelScrollPane scrollPane;
    private Skin inputSkin;
    private boolean enableScrollHighlight = false;
    private Drawable rem;
    private boolean showIcon;
    private float iconX;
    private float iconY;
    private float iconW;
    private float iconH;
    private float iconXStart;

    public ReminderInfoActor(Skin skin, boolean showIcon) {
        super(skin, ReminderInfoActorStyle.class);
        this.showIcon = showIcon;
        initializeInfo();
    }

    private void initializeInfo() {
        setTouchable(Touchable.enabled);
    }

    @Override
    protected ClickListener createClickListener() {
        return new BaseActor.BaseClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
            }
        };
    }

    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);
        ReminderInfoActorStyle style = (ReminderInfoActorStyle) skin;
        // Any exception during styling or layout is caught and logged. A failure part-way leaves
        // the remaining steps undone for that pass instead of reaching the caller.
        try {
            rem = style.rem;
            if (inputSkin == null) {
                inputSkin = SkinUtils.uiSkin();
            }
            float textSize = style.textStyle.getTextSize(getHeight());
            float headerSize = style.headerStyle.getTextSize(getHeight());
            float iconSize = style.getIconSize(getWidth(), getHeight());
            float svIndent = style.getIndent(getWidth(), getHeight());
            // The icon sits at the right edge inside the indent, one text line below the top
            // indent. For example, width 400, icon size 32 and indent 10 give iconX = 358.
            iconXStart = iconX = getWidth() - iconSize - svIndent;
            iconY = getHeight() - svIndent - textSize;
            iconW = iconSize;
            iconH = iconSize;

            labelStyle.font = style.textStyle.getFont(textSize);
            labelStyle.fontColor = style.textStyle.fontColor;

            labelStyleTitle.font = style.headerStyle.getFont(headerSize);
            labelStyleTitle.fontColor = style.headerStyle.fontColor;

            // The time label uses a font twice the header text size.
            labelStyleTime.font = style.headerStyle.getFont(headerSize * 2);
            labelStyleTime.fontColor = style.headerStyle.fontColor;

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

            // The pane wraps textLabel, which is created just above and only once, so the pane is
            // also built only on the first pass.
            if (scrollPane == null) {
                scrollPane = new RalmevelScrollPane(textLabel, inputSkin);
                scrollPane.setScrollBarPositions(true, true);
                scrollPane.setFadeScrollBars(false);
                addActor(scrollPane);
            }

            float sx = 0;
            float sy = 0;

            sx += svIndent;
            // The layout cursor starts one text line below the top indent. For example, height
            // 300, indent 10 and text size 20 give sy = 270. A title takes 270, leaving sy = 250.
            // A time takes 250, then sy drops by 40 + 40.5 to 169.5, so the pane spans y = 10 to
            // 179.5.
            sy = getHeight() - svIndent - textSize;
            // An empty title or time reserves no space, and that label keeps whatever position and
            // size it had before.
            if (!StringUtils.isEmpty(title)) {
                titleLabel.setPosition(sx, sy);
                sy -= textSize;
                // Leaves room for both side indents and twice the icon width, so the title's
                // ellipsis stops short of the icon.
                titleLabel.setWidth(getWidth() - svIndent * 2 - iconW * 2);
                titleLabel.setHeight(textSize);
            }
            if (!StringUtils.isEmpty(time)) {
                timeLabel.setPosition(sx, sy);
                // Below the time, the cursor drops by two text lines plus 13.5% of the actor
                // height.
                sy -= 2 * textSize + getHeight() * 0.135f;
                timeLabel.setHeight(textSize);
            }

            // The text pane takes the space left below the title and time
            scrollPane.setPosition(sx, svIndent);
            scrollPane.setSize(getWidth() - svIndent * 2, sy);


        } catch (Exception e) {
            GdxUtils.error(TAG, "updateContent", e);
        }
    }

    @Override
    protected void drawContent(BaseActorStyle skin, Batch batch, float parentAlpha) {
        super.drawContent(skin, batch, parentAlpha);
        // Draws the icon only when requested in the constructor and when the style supplies the
        // rem drawable.
        if ((showIcon) && (rem != null)) {
            rem.draw(batch, iconX, iconY, iconW, iconH);
        }
    }

    /**
     * Unlike setTitle and setTime, this pushes the new text into an existing label at once, before
     * the deferred update.
     */
    public void setText(String value) {
        text = value;
        if (textLabel != null) {
            textLabel.setText(value);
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

    private void updateStyles() {
        // Both scrollPane and inputSkin are set only by the first updateContent, so before that
        // this does nothing.
        if (scrollPane != null && inputSkin != null) {
            if (enableScrollHighlight && scrollHighlight) {
                scrollPane.setStyle(inputSkin.get("active", RalmevelScrollPane.ScrollPaneStyle.class));
            } else {
                scrollPane.setStyle(inputSkin.get("inactive", RalmevelScrollPane.ScrollPaneStyle.class));
            }
        }
    }

    public void setTitle(String value) {
        title = value;
        postUpdate();
    }

    public String getTitle() {
        return title;
    }

    public void setTime(String value) {
        time = value;
        postUpdate();
    }

    private void moveUp(RalmevelScrollPane scrollPane) {
        if (scrollPane != null) {
            // Moves the view by a quarter of the actor height; with a height of 200 that is 50
            // units per key press.
            scrollPane.setScrollY(scrollPane.getScrollY() - getHeight() / 4);
            GdxUtils.requestRendering();
        }
    }

    private void moveDown(RalmevelScrollPane scrollPane) {
        if (scrollPane != null) {
            scrollPane.setScrollY(scrollPane.getScrollY() + getHeight() / 4);
            GdxUtils.requestRendering();
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        boolean result = false;
        switch (keycode) {
            case Input.Keys.DPAD_UP:
                moveUp(scrollPane);
                result = true;
                break;
            case Input.Keys.DPAD_DOWN:
                moveDown(scrollPane);
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void setHighlight(boolean highlight) {
        if (enableScrollHighlight) {
            this.scrollHighlight = highlight;
        } else {
            super.setHighlight(highlight);
        }
        postUpdate();
    }

    @Override
    public boolean getHighlight() {
        // Reads the same flag that setHighlight writes, so switching enableScrollHighlight
        // afterwards makes this report the other flag's value.
        return enableScrollHighlight ? this.scrollHighlight : super.getHighlight();
    }

    public void setEnableScrollHighlight(boolean enableScrollHighlight) {
        this.enableScrollHighlight = enableScrollHighlight;
    }

}
