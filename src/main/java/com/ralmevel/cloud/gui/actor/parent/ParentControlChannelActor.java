/*
 * Draws one channel tile in the parental-control channel list: the title along the bottom, the
 * channel poster above it, and a check icon in the top-right corner while the tile is selected.
 * The constructor takes the title and the starting state from a SelectedChannelInfo and looks up
 * the poster URL through the data manager. activateAction and deactivateAction write the new state
 * back into that same SelectedChannelInfo. ParentControlGroup keeps these objects in its list and
 * later sends that list, so the tile state and the sent data stay in step.
 */
package com.ralmevel.cloud.gui.actor.parent;

import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Resource;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.TwoStateActor;
import com.ralmevel.cloud.gui.actor.common.ImageActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.ParentControlChannelActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.parent.SelectedChannelInfo;

import org.apache.commons.lang3.StringUtils;

public class ParentControlChannelActor extends TwoStateActor {

	private static final String TAG = ParentControlActor.class.getSimpleName();

	private final SelectedChannelInfo channelInfo;
	private final String text;

	private Label label;

	private int align = Align.center;

	private ImageActor poster;
	private String url;
	private Drawable stateIcon;
	private float selectSize;
	private float selectX;
	private float selectY;
	private long urlTime;

	private Label.LabelStyle labelStyle = new Label.LabelStyle();

	public ParentControlChannelActor(Skin skin, SelectedChannelInfo channelInfo) {
		// The tile starts checked or unchecked according to the stored selection.
		super(skin, ParentControlChannelActorStyle.class, channelInfo.isSelected());
		this.channelInfo = channelInfo;
		this.text = channelInfo.getTitle();

		// The icon is loaded once and kept; drawContent decides whether to show it by checking
		// isActivated.
		stateIcon = getDrawableRegion("interface", "little6");

		final Channel channel = RalmevelApp.getDataManager().getChannelsList().getChannelById(channelInfo.getId());
		final Resource resource = channel.getTilePictureResource();
		// Without a tile picture, url stays null and the poster never requests an image.
		if (resource != null) {
			url = RalmevelApp.getDataManager().getResourceURL(resource);
			urlTime = resource.last_update_time;
		}
	}

	@Override
	protected void updateContent(BaseActorStyle skin) {
		super.updateContent(skin);

		final ParentControlChannelActorStyle s = (ParentControlChannelActorStyle) skin;

		try {

			final float textSize = s.textStyle.getTextSize(getHeight());
			// The font is chosen for the text size derived from the height, so the text scales
			// with the tile.
			labelStyle.font = s.textStyle.getFont(textSize);
			labelStyle.fontColor = s.textStyle.fontColor;

			if (label == null) {
				label = new Label(text, labelStyle);
				label.setEllipsis(true);
				label.setAlignment(align);
				addActor(label);
			} else {
				label.setStyle(labelStyle);
				label.setText(text);
			}

			label.layout();

			selectSize = s.getIconSize(getWidth(), getHeight());

			selectX = getWidth() - selectSize * 1.5f;
			selectY = getHeight() - selectSize * 1.5f;

			final float indent = s.getIndent(getWidth(), getHeight());

			// The label fills the bottom row inside the indent, textSize high.
			label.setPosition(indent, indent);
			label.setSize(getWidth() - indent * 2, textSize);

			// The poster starts above the label row, or at the indent when the title is empty.
			final float y = text.isEmpty() ? indent : indent + textSize;

			// The poster and its image request are created only on the first update; later updates
			// only move and resize it.
			if (poster == null) {
				poster = new ImageActor(this.skin);
				poster.setUseAlpha(false);
				addActor(poster);

				if (!StringUtils.isEmpty(url)) {
					poster.setImageUrl(url, this.urlTime);
				}
			}

			// The poster is a square filling the space left above the label and centred
			// horizontally: height 100, indent 5 and textSize 15 give y 20 and a 75 by 75 poster.
			final float iconSize = getHeight() - (y + indent);
			final float iconX = (getWidth() - iconSize) / 2;
			poster.setPosition(iconX, y);
			poster.setSize(iconSize, iconSize);

		} catch (Exception e) {
			GdxUtils.error(TAG, "update", e);
		}
	}

	@Override
	protected void drawContent(BaseActorStyle skin, Batch batch, float parentAlpha) {
		super.drawContent(skin, batch, parentAlpha);

		// The icon is drawn only while the tile is checked.
		if (stateIcon != null && isActivated()) {
			stateIcon.draw(batch, selectX, selectY, selectSize, selectSize);
		}
	}

	@Override
	protected void activateAction() {
		// Writes the selection back into the shared info object that the group sends when the
		// screen is left.
		if (this.channelInfo != null) {
			this.channelInfo.setSelected(true);
		}

		GdxUtils.requestRendering();
	}

	@Override
	protected void deactivateAction() {
		if (this.channelInfo != null) {
			this.channelInfo.setSelected(false);
		}
		GdxUtils.requestRendering();
	}

	public int getAlign() {
		return align;
	}

	/**
	 * A label that already exists is realigned now; otherwise updateContent applies the alignment
	 * when it creates the label.
	 */
	public void setAlign(int align) {
		this.align = align;
		if (label != null) {
			label.setAlignment(align);
		}
	}

}
