/*
 * Draws an info tile: a title row, a time or price row, and a wrapped description inside a scroll
 * pane, with an optional icon at the top left. Setters store values and call postUpdate.
 * updateContent creates the labels and the pane once, then restyles and positions them from the
 * current width and height on each call. The up and down keys scroll the description, and when
 * scroll highlight is enabled, highlighting changes only the pane's style instead of the base
 * highlight.
 */
package com.ralmevel.cloud.gui.actor.purchase;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.RalmevelScrollPane;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.PurchaseInfoActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.utils.SkinUtils;
import com.ralmevel.cloud.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class PurchaseInfoActor extends BaseActor {

	private static final String TAG = PurchaseInfoActor.class.getSimpleName();

	/**
	 * Static, so it is shared by every instance; it formats hours and minutes for setTime(long).
	 */
	private static final SimpleDateFormat DATE_FORMAT = TimeUtils
			.CreateSimpleDateFormat(TimeUtils.getCommonTimeFormatHoursMinutes());

	private String text, title, time;

	private Skin inputSkin;

	private Label.LabelStyle labelStyle;

	private Label.LabelStyle labelStyleTitle;

	private Label titleLabel;

	private Label textLabel;

	private Label timeLabel;

	private RalmevelScrollPane scrollPane;

	private RalmevelScrollPane highlightedScrollPane;

	private boolean scrollHighlight;

	private Drawable leftDrawable;

	private float leftDrawableX;

	private float leftDrawableY;

	private float leftDrawableWidth;

	private float leftDrawableHeight;

	private boolean enableScrollHighlight = false;

	public PurchaseInfoActor(Skin skin) {
		super(skin, PurchaseInfoActorStyle.class);
		initializeInfo();
	}

	/**
	 * Unlike the one-argument constructor, this one skips initializeInfo, so touchability is left
	 * to BaseActor.
	 */
	public PurchaseInfoActor(Skin skin, String text) {
		super(skin, PurchaseInfoActorStyle.class);
		this.text = text;
	}

	private void initializeInfo() {
		setTouchable(Touchable.enabled);
	}

	@Override
	protected ClickListener createClickListener() {
		return new BaseClickListener() {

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

	/**
	 * Lays out the label and the pane first so that isScrollY reflects the current text. The pane
	 * is recorded only if it actually scrolls, and only once, because of the null check.
	 */
	private void setStartHightlight() {
		if (scrollPane != null && textLabel != null && highlightedScrollPane == null) {
			textLabel.layout();
			scrollPane.layout();

			if (scrollPane.isScrollY()) {
				highlightedScrollPane = scrollPane;
			}
		}
	}

	@Override
	protected void updateContent(BaseActorStyle skin) {
		super.updateContent(skin);
		PurchaseInfoActorStyle style = (PurchaseInfoActorStyle) skin;
		// Any exception is logged and ends the pass early, which can leave actors half positioned.
		try {
			if (inputSkin == null) {
				inputSkin = SkinUtils.uiSkin();
			}

			float textSize = style.textStyle.getTextSize(getHeight());
			float headerSize = style.headerStyle.getTextSize(getHeight());

			float iconSize = style.getIconSize(getWidth(), getHeight());
			float indent = style.getIndent(getWidth(), getHeight());
			float margin = style.getMargin(getWidth(), getHeight());

			// The styles are created once and then mutated, so labels holding them pick up the new
			// fonts.
			if (labelStyle == null) {
				labelStyle = new Label.LabelStyle();
			}
			labelStyle.font = style.textStyle.getFont(textSize);
			labelStyle.fontColor = style.textStyle.fontColor;

			if (labelStyleTitle == null) {
				labelStyleTitle = new Label.LabelStyle();
			}
			labelStyleTitle.font = style.headerStyle.getFont(headerSize);
			labelStyleTitle.fontColor = style.headerStyle.fontColor;

			// alignment 10 is top-left
			if (titleLabel == null) {
				titleLabel = new Label(title, labelStyleTitle);
				titleLabel.setEllipsis(true);
				titleLabel.setAlignment(10);
				addActor(titleLabel);
			} else {
				titleLabel.setStyle(labelStyleTitle);
				titleLabel.setText(title);
			}

			if (textLabel == null) {
				textLabel = new Label(text, labelStyle);
				textLabel.setWrap(true);
				textLabel.setAlignment(10);
				addActor(textLabel);
			} else {
				textLabel.setStyle(labelStyle);
				textLabel.setText(text);
			}

			if (timeLabel == null) {
				timeLabel = new Label(time, labelStyle);
				timeLabel.setWrap(true);
				timeLabel.setAlignment(10);
				addActor(timeLabel);
			} else {
				timeLabel.setStyle(labelStyle);
				timeLabel.setText(time);
			}

			// The pane wraps textLabel, so it must be created after the label; it is created once
			// and then only moved and resized.
			if (scrollPane == null) {
				scrollPane = new RalmevelScrollPane(textLabel, inputSkin);
				scrollPane.setScrollBarPositions(true, true);
				scrollPane.setFadeScrollBars(false);
				addActor(scrollPane);
			}
			setStartHightlight();

			// Traced with height 200, indent 10, textSize 20 and iconSize 40: posY starts at 170
			// and textPosX at 60. The title sits at y 170 and the time at 150, and the pane ends
			// up at (60, 10) with height 130. An empty title or time takes no row, so the pane
			// gets textSize more height.
			float posY = getHeight() - indent - textSize;
			float textPosX = indent * 2 + iconSize;
			if (!StringUtils.isEmpty(title)) {
				titleLabel.setPosition(textPosX, posY);
				posY -= textSize;
				titleLabel.setWidth(getWidth() - indent - textPosX);
				titleLabel.setHeight(textSize);
			}

			if (!StringUtils.isEmpty(time)) {
				timeLabel.setPosition(textPosX, posY);
				posY -= textSize;
				timeLabel.setHeight(textSize);
			}

			scrollPane.setPosition(textPosX, indent);
			scrollPane.setSize(getWidth() - indent - textPosX, posY);

			leftDrawableX = indent;
			leftDrawableWidth = iconSize;
			leftDrawableHeight = iconSize;
			// The icon's top edge sits margin below the tile's top, and its left edge sits indent
			// from the left.
			leftDrawableY = getHeight() - leftDrawableHeight - margin;

		} catch (Exception e) {
			GdxUtils.error(TAG, "updateContent", e);
		}
	}

	@Override
	protected void drawContent(BaseActorStyle skin, Batch batch, float parentAlpha) {
		super.drawContent(skin, batch, parentAlpha);
		if (leftDrawable != null) {
			leftDrawable.draw(batch, leftDrawableX, leftDrawableY, leftDrawableWidth,
					leftDrawableHeight);
		}
	}

	/**
	 * The label is updated at once when it exists, and postUpdate still runs so the layout follows
	 * the new text.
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
		// Styles are reapplied on every update, so a highlight change shows up after the next
		// update.
		updateStyles();
	}

	private void updateStyles() {
		// inputSkin is only set in updateContent, so nothing is restyled before the first layout.
		if (scrollPane != null && inputSkin != null) {
			if (enableScrollHighlight && scrollHighlight) {
				scrollPane.setStyle(inputSkin.get("active", RalmevelScrollPane.ScrollPaneStyle.class));
			} else {
				scrollPane.setStyle(inputSkin.get("inactive", RalmevelScrollPane.ScrollPaneStyle.class));
			}
		}
	}

	public void setTitle(String title) {
		this.title = title;
		postUpdate();
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Takes seconds and converts them to milliseconds, so 3600 becomes 3,600,000 ms. It sets the
	 * app-wide calendar before formatting.
	 */
	public void setTime(long time) {
		Calendar calendar = RalmevelApp.getInstance().getCalendar();
		calendar.setTimeInMillis(time * 1000);
		this.time = DATE_FORMAT.format(calendar.getTime());
		postUpdate();
	}

	/**
	 * Shown as given; PurchaseCard passes price/duration text here.
	 */
	public void setTime(String time) {
		this.time = time;
		postUpdate();
	}

	private void moveUp(RalmevelScrollPane pane) {
		if (pane != null) {
			// Each step is a quarter of the actor's height, so a 200-pixel tile moves by 50.
			pane.setScrollY(pane.getScrollY() - getHeight() / 4);
			GdxUtils.requestRendering();
		}
	}

	private void moveDown(RalmevelScrollPane pane) {
		if (pane != null) {
			pane.setScrollY(pane.getScrollY() + getHeight() / 4);
			GdxUtils.requestRendering();
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		boolean result = false;
		// Only up and down are consumed; any other key returns false and goes on to other
		// handlers.
		switch (keycode) {
		// DPAD up
		case Input.Keys.UP:
			moveUp(scrollPane);
			result = true;
			break;
		// DPAD down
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
	public void setHighlight(boolean state) {
		// With scroll highlight enabled, the state is kept in scrollHighlight and the base
		// highlight is never touched.
		if (enableScrollHighlight) {
			this.scrollHighlight = state;
		} else {
			super.setHighlight(state);
		}
		postUpdate();
	}

	@Override
	public boolean getHighlight() {
		return enableScrollHighlight ? scrollHighlight : super.getHighlight();
	}

	public void setEnableScrollHighlight(boolean enableScrollHighlight) {
		// No postUpdate runs here, so the pane style only changes at the next update; PurchaseCard
		// sets this right after construction.
		this.enableScrollHighlight = enableScrollHighlight;
	}

	public boolean isEnableScrollHighlight() {
		return enableScrollHighlight;
	}

	public void setLeftDrawable(Drawable leftDrawable) {
		this.leftDrawable = leftDrawable;
		// Only a redraw is needed, because the icon's bounds come from updateContent; passing null
		// hides the icon.
		GdxUtils.requestRendering();
	}

	public Drawable getLeftDrawable() {
		return leftDrawable;
	}

}
