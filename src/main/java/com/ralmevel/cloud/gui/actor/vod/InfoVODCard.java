/*
 * Shows a card with a header line, an optional time line and two vertically scrolling text areas,
 * the upper one above the bottom third and the lower one inside it. Setters store strings and call
 * postUpdate; updateContent then creates or restyles the labels and panes and places them relative
 * to the card's current size. On layout, the first pane whose text overflows becomes the
 * highlighted pane, and updateStyles marks it "active" while the card is highlighted. OK locks the
 * arrow keys onto that pane for scrolling; otherwise arrows move the highlight between panes or
 * return false so focus can leave the card.
 */
package com.ralmevel.cloud.gui.actor.vod;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.RalmevelScrollPane;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.InfoActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.utils.Constants;
import com.ralmevel.cloud.utils.SkinUtils;

import org.apache.commons.lang3.StringUtils;

public class InfoVODCard extends BaseActor {
	private static final String TAG = InfoVODCard.class.getSimpleName();
	/**
	 * These style objects are reused; updateContent overwrites their font and color on every pass.
	 */
	private Label.LabelStyle titleLabelStyle = new Label.LabelStyle();
	private Label.LabelStyle textLabelStyle = new Label.LabelStyle();
	private Label.LabelStyle timeLabelStyle = new Label.LabelStyle();
	private Label titleLabel;
	private String title;
	private Label textLabel1;
	private String text1 = "";
	private Label textLabel2;
	private String text2 = "";
	private Label timeLabel;
	private String time = "";

	private RalmevelScrollPane scrollPane1;
	private RalmevelScrollPane scrollPane2;
	private Skin skin1;
	private Skin skin2;
	private RalmevelScrollPane highlightedScrollPane;//Identyfikuje który panel jest podświęlony
	private RalmevelScrollPane keyScrollPane;//Identyfikuje który panel obsługuje przyciski
	/**
	 * When true, the highlight flag lives in scrollHighlight instead of the base actor; see
	 * setHighlight and getHighlight.
	 */
	private boolean enableScrollHighlight=false;
	private boolean scrollHighlight;
	public InfoVODCard(Skin skin) {
		super(skin, InfoActorStyle.class);
		init();
	}

	private void init() {
		// Lets the card receive touch events through the listener from createClickListener.
		this.setTouchable(Touchable.enabled);
	}

	@Override
	protected ClickListener createClickListener() {
		return new BaseClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
			                         int pointer, int button) {
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
			                    int button) {
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
			                         int pointer) {
				super.touchDragged(event, x, y, pointer);
			}
		};
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

	@Override
	protected void updateContent(BaseActorStyle aStyle) {
		super.updateContent(aStyle);

		// The cast holds because the constructor passes InfoActorStyle.class to the base actor.
		final InfoActorStyle style = (InfoActorStyle) aStyle;
		try {
			// Each skin is loaded once and kept until internalDispose disposes and clears it.
			if (skin1 == null) {
				skin1 = SkinUtils.uiSkin();
			}
			if (skin2 == null) {
				skin2 = SkinUtils.uiSkin();
			}
			// Font sizes and indent come from the current width and height, so an update after a
			// resize rescales all text.
			final float fontHeight = style.textStyle.getTextSize(getHeight());
			final float headerFontHeight = style.headerStyle.getTextSize(getHeight());
			final float indent = style.getIndent(getWidth(), getHeight());

			titleLabelStyle.font = style.headerStyle.getFontForHeight(getHeight());
			titleLabelStyle.fontColor = style.headerStyle.fontColor;
			textLabelStyle.font = style.textStyle.getFontForHeight(getHeight());
			textLabelStyle.fontColor = style.textStyle.fontColor;

			// Each label is built and added on the first pass only; later passes swap style and
			// text so no duplicate children appear.
			if (titleLabel == null) {
				titleLabel = new Label(title, titleLabelStyle);
				titleLabel.setEllipsis(true);
				titleLabel.setAlignment(Align.topLeft | Align.left);
				addActor(titleLabel);
			} else {
				titleLabel.setStyle(titleLabelStyle);
				titleLabel.setText(title);
			}


			if (timeLabel == null) {
				// The time line shares the header style, so it uses the header font and color.
				timeLabel = new Label(time, titleLabelStyle);
				timeLabel.setWrap(true);
				timeLabel.setAlignment(Align.topLeft | Align.left);
				addActor(timeLabel);
			} else {
				timeLabel.setStyle(titleLabelStyle);
				timeLabel.setText(time);
			}

			// The body labels are not added to the card; the scroll panes below wrap them and are
			// the children.
			if (textLabel1 == null) {
				textLabel1 = new Label(text1, textLabelStyle);
				textLabel1.setWrap(true);
				textLabel1.setAlignment(Align.topLeft | Align.left);
			} else {
				textLabel1.setStyle(textLabelStyle);
				textLabel1.setText(text1);
			}
			if (textLabel2 == null) {
				textLabel2 = new Label(text2, textLabelStyle);
				textLabel2.setWrap(true);
				textLabel2.setAlignment(Align.topLeft | Align.left);
			} else {
				textLabel2.setStyle(textLabelStyle);
				textLabel2.setText(text2);
			}

			// Horizontal scrolling is turned off so wrapped text only scrolls vertically; the
			// initial active style may be replaced by updateStyles.
			if (scrollPane1 == null) {
				scrollPane1 = new RalmevelScrollPane(textLabel1);
				scrollPane1.setScrollingDisabled(true, false);
				scrollPane1.setScrollBarPositions(true, true);
				scrollPane1.setScrollingDisabled(true, false);
				scrollPane1.setFadeScrollBars(false);
				scrollPane1.setStyle(skin1.get("active", RalmevelScrollPane.ScrollPaneStyle.class));
				addActor(scrollPane1);
			}
			if (scrollPane2 == null) {
				scrollPane2 = new RalmevelScrollPane(textLabel2);
				scrollPane2.setScrollingDisabled(true, false);
				scrollPane2.setScrollBarPositions(true, true);
				scrollPane2.setFadeScrollBars(false);
				scrollPane2.setStyle(skin2.get("inactive", RalmevelScrollPane.ScrollPaneStyle.class));
				addActor(scrollPane2);
			}
			// Runs after both panes exist so the highlight is chosen from real overflow.
			setStartHightlight();
			// Example: height 300, indent 10, fontHeight 20 gives y = 269 for the title, then the
			// time line at 249 - 10 = 239.
			float y = getHeight() - 1.1f * indent - fontHeight;

			if (!StringUtils.isEmpty(title)) {
				titleLabel.setPosition(indent, y);
				y -= fontHeight;
				titleLabel.setWidth(getWidth() - indent * 2);
				titleLabel.setHeight(fontHeight);
			}

			if (!StringUtils.isEmpty(time)) {
				timeLabel.setPosition(indent, y - indent);
				y -= fontHeight;
				timeLabel.setWidth(getWidth() - indent * 2);
				timeLabel.setHeight(fontHeight);
			}

			// Example: 400x300 card, indent 10: upper pane at (10,105), size 380x140, spanning 105
			// to 245; lower pane at (10,10), size 380x85, spanning 10 to 95.
			scrollPane1.setPosition(indent, getHeight() / 3 + indent / 2);
			scrollPane1.setSize(getWidth() - indent * 2, (getHeight() / 2) - (1 * indent));

			scrollPane2.setPosition(indent, indent);
			scrollPane2.setSize(getWidth() - indent * 2, (getHeight() / 3) - (1 * indent) - indent / 2);


		} catch (Exception e) {
			// Any layout failure is logged and swallowed, leaving the card as far as it got.
			GdxUtils.error(TAG, "updateContent", e);
		}
	}

	/**
	 * Setters defer layout to the next update instead of laying out at once.
	 */
	public void setTitle(String title) {
		this.title = title;
		postUpdate();
	}

	public void setText1(String title) {
		this.text1 = title;
		postUpdate();
	}

	public void setText2(String title) {
		this.text2 = title;
		postUpdate();
	}

	public void setTime(String time) {
		this.time = time;
		postUpdate();
	}

	/**
	 * Skins are cleared after disposal, so a later updateContent loads new ones.
	 */
	@Override
	public void internalDispose() {
		if (skin1 != null) {
			skin1.dispose();
			skin1 = null;
		}
		if (skin2 != null) {
			skin2.dispose();
			skin2 = null;
		}
		super.internalDispose();
	}

	/**
	 * Only chooses while no pane is highlighted, so a choice persists across text changes. Labels
	 * and panes are laid out first so isScrollY reflects the current text. Pane 1 wins over pane
	 * 2; if neither scrolls the field stays null and the check repeats on the next update.
	 */
	private void setStartHightlight() {
		if (scrollPane1 != null && textLabel1 != null && scrollPane2 != null && textLabel2 != null) {

			if (highlightedScrollPane == null) {
				try {
					textLabel1.layout();
				} catch (Exception e) {
					GdxUtils.error(TAG, "exception1: " + e.toString() + " value: " + this.text1, e);
				}
				try {
					textLabel2.layout();
				} catch (Exception e) {
					GdxUtils.error(TAG, "exception2: " + e.toString() + " value: " + this.text2, e);
				}
				scrollPane1.layout();
				scrollPane2.layout();
				if (highlightedScrollPane == null && scrollPane1.isScrollY()) {
					highlightedScrollPane = scrollPane1;
				}
				if (highlightedScrollPane == null && scrollPane2.isScrollY()) {
					highlightedScrollPane = scrollPane2;
				}
				updateStyles();
			}
		}
	}

	private void moveUp(RalmevelScrollPane aScrollPane) {
		if (aScrollPane != null) {
			// Each step is a quarter of the card height, e.g. 75 for a 300-high card; rendering is
			// requested so the new offset is drawn.
			aScrollPane.setScrollY(aScrollPane.getScrollY() - getHeight() / 4);
			GdxUtils.requestRendering();
		}
	}

	private void moveDown(RalmevelScrollPane aScrollPane) {
		if (aScrollPane != null) {
			aScrollPane.setScrollY(aScrollPane.getScrollY() + getHeight() / 4);
			GdxUtils.requestRendering();
		}
	}

	@Override
	public boolean keyDown(int aKeyCode) {
		// OK toggles the lock: the first press binds keyScrollPane to the highlighted pane, which
		// may be null when no pane scrolls, and the next press releases it.
		boolean result = false;

		if (Constants.isOK(aKeyCode)) {
			if (keyScrollPane == null) {
				keyScrollPane = highlightedScrollPane;
			} else {
				keyScrollPane = null;
			}
			result = true;
		}

		// Without the OK lock, arrows that would leave the card return false so the parent can
		// move focus: UP or DOWN while no pane scrolls, UP from pane 1, DOWN from pane 2, or a step
		// toward the other pane when that pane cannot scroll. && binds tighter than ||, so each
		// !isScrollY() applies only to the term just before it.
		if ((((aKeyCode == Input.Keys.UP || aKeyCode == Input.Keys.DOWN) && (highlightedScrollPane == null)) ||
			((aKeyCode == Input.Keys.UP) && (highlightedScrollPane == scrollPane1)) ||
			((aKeyCode == Input.Keys.DOWN) && (highlightedScrollPane == scrollPane1)) && !(scrollPane2.isScrollY()) ||
			((aKeyCode == Input.Keys.DOWN) && (highlightedScrollPane == scrollPane2)) ||
			((aKeyCode == Input.Keys.UP) && (highlightedScrollPane == scrollPane2)) && !(scrollPane1.isScrollY()))
			&& keyScrollPane == null) {

			// Unhandled, so the parent can move focus away.
			result = false;
		}
		else {
			// user want scroll text
			if (result == false && keyScrollPane != null) {

				// With the lock held, UP and DOWN scroll only the locked pane.
				switch (aKeyCode) {
					case Input.Keys.UP:
						moveUp(keyScrollPane);
						result = true;
						break;

					case Input.Keys.DOWN:
						moveDown(keyScrollPane);
						result = true;
						break;

					default:
						break;
				}
			}

			// Without the lock, an arrow moves the highlight to the other pane if that pane
			// scrolls, e.g. DOWN on pane 1 with an overflowing pane 2; any other UP or DOWN
			// reaching here is consumed so focus stays.
			if (result == false) {

				if ((aKeyCode == Input.Keys.UP) && (highlightedScrollPane == scrollPane2) && (scrollPane1.isScrollY())) {
					highlightedScrollPane = scrollPane1;
					updateStyles();
					result = true;
				} else if ((aKeyCode == Input.Keys.DOWN) && (highlightedScrollPane == scrollPane1) && (scrollPane2.isScrollY())) {
					highlightedScrollPane = scrollPane2;
					updateStyles();
					result = true;
				} else if ((aKeyCode == Input.Keys.UP) || (aKeyCode == Input.Keys.DOWN)) {
					result = true;
				}
			}
		}
		return result;
	}



	@Override
	protected void update() {
		super.update();
		// Styles are reapplied on every update so highlight changes show.
		updateStyles();
	}

	/**
	 * Both panes are inactive unless the card is highlighted; then pane 1 is active only when it
	 * is the highlighted pane, and otherwise pane 2 is active, including when none is highlighted.
	 */
	private void updateStyles() {
		if (scrollPane1 != null && scrollPane2 != null && skin1 != null && skin2 != null) {

			if (this.getHighlight()) {
				if (highlightedScrollPane == scrollPane1) {
					scrollPane1.setStyle(skin1.get("active", RalmevelScrollPane.ScrollPaneStyle.class));
					scrollPane2.setStyle(skin1.get("inactive", RalmevelScrollPane.ScrollPaneStyle.class));
				} else {
					scrollPane1.setStyle(skin1.get("inactive", RalmevelScrollPane.ScrollPaneStyle.class));
					scrollPane2.setStyle(skin1.get("active", RalmevelScrollPane.ScrollPaneStyle.class));
				}
			} else {
				scrollPane1.setStyle(skin1.get("inactive", RalmevelScrollPane.ScrollPaneStyle.class));
				scrollPane2.setStyle(skin1.get("inactive", RalmevelScrollPane.ScrollPaneStyle.class));
			}
		}
	}

	@Override
	public void resetActor() {
		super.resetActor();
		// Clears the OK lock but keeps the highlighted pane.
		keyScrollPane = null;
	}

	@Override
	public boolean onBackButton() {
		boolean result = false;

		// Back releases the scroll lock first and consumes the event; only without a lock does the
		// base handling run.
		if (keyScrollPane != null) {
			keyScrollPane = null;
			result = true;
		} else {
			result = super.onBackButton();
		}
		return result;
	}
	@Override
	public void setHighlight(boolean hightlight) {
		// In scroll-highlight mode the base highlight is left untouched; both paths schedule an
		// update so styles follow.
		if (enableScrollHighlight) {
			scrollHighlight = hightlight;
		} else {
			super.setHighlight(hightlight);
		}

		postUpdate();
	}

	@Override
	public boolean getHighlight() {
		return enableScrollHighlight ? scrollHighlight : super.getHighlight();
	}

	/**
	 * Does not schedule an update, so the new highlight source shows on the next update.
	 */
	public void setEnableScrollHighlight(boolean value) {
		enableScrollHighlight = value;
	}

	public boolean isEnableScrollHighlight() {
		return enableScrollHighlight;
	}
}
