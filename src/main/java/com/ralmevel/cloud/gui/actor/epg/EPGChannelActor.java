/*
 * Draws one channel cell of the program guide, showing the channel's localized title, its channel
 * number and a favorite icon when the channel is a favorite. prepareFont loads font glyphs for
 * both strings, updateContent builds or restyles the labels and lays them out, and drawContent
 * draws the icon. The actor observes the favorites manager from construction until
 * internalDispose, and a change notification sets needUpdate so the next draw asks the manager
 * again.
 */
package com.ralmevel.cloud.gui.actor.epg;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Channel;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.EPGChannelActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.FavoriteManager;

import java.util.Observable;
import java.util.Observer;

public class EPGChannelActor extends BaseActor implements Observer {
	/**
	 * Copied from channel.id at construction and used as the key for favorite lookups.
	 */
	protected long asset_id;
	protected FavoriteManager mManager;
	
	protected Label labelTitle;
	protected Label labelChanelNum;
	private String localizedTitle;
	protected Label.LabelStyle labelStyle;
	protected Label.LabelStyle labelChanelNumStyle;
	protected boolean needUpdate;
	protected boolean isFavorite;
	protected Drawable fav;
	/**
	 * Bounds of the favorite icon, computed in updateContent and used in drawContent.
	 */
	protected float catX, catY, catH, catW;
	
	protected Channel channel;
	
	public EPGChannelActor(Skin skin, Channel channel) {
		super(skin, EPGChannelActorStyle.class);
		
		mManager = RalmevelApp.favorites();
		labelStyle = new Label.LabelStyle();
		labelChanelNumStyle = new Label.LabelStyle();
		needUpdate = true;
		isFavorite = false;
		fav = null;
		this.channel = channel;
		
		initializeEPGChannel();
	}
	
	private void initializeEPGChannel() {
		// Pairs with deleteObserver in internalDispose.
		mManager.addObserver(this);
		asset_id = channel.id;
	}
	
	@Override
	protected void prepareFont(BaseActorStyle skin) {
		super.prepareFont(skin);
		
		EPGChannelActorStyle style = (EPGChannelActorStyle) skin;
		FontStorage fs = getFontStorage();
		
		// Glyphs are loaded for the exact title and number strings, so updateContent can fetch a
		// font that covers them.
		localizedTitle = channel.getLocalizedTitle(LF.l());
		
		fs.loadFontForString(localizedTitle, style.headerStyle);
		fs.loadFontForString(channel.er_lcn+"", style.numStyle);
	}
	
	@Override
	protected void updateContent(BaseActorStyle skin) {
		super.updateContent(skin);
		
		EPGChannelActorStyle style = (EPGChannelActorStyle) skin;
		// One size from the header style is used for both labels, so the number font has the
		// title's text size.
		float fontSize = style.headerStyle.getTextSize(getHeight());
		FontStorage fs = getFontStorage();
		
		labelStyle.font = fs.getFontForString(localizedTitle, style.headerStyle);
		labelStyle.fontColor = style.headerStyle.fontColor;
		labelChanelNumStyle.font = style.numStyle.getFont(fontSize);
		labelChanelNumStyle.fontColor = style.numStyle.fontColor;
		fav = style.fav;
		
		// Labels are created on the first layout only; later layouts restyle and retext the same
		// instances.
		if(labelTitle==null) {
			labelTitle = new Label(localizedTitle, labelStyle);
			labelTitle.setEllipsis(true);
			addActor(labelTitle);
		}else {
			labelTitle.setStyle(labelStyle);
			labelTitle.setText(localizedTitle);
		}

		String chanelNumStr = String.format("%d", channel.er_lcn);
		
		if(labelChanelNum==null) {
			labelChanelNum = new Label(chanelNumStr, labelChanelNumStyle);
			labelChanelNum.setEllipsis(true);
			addActor(labelChanelNum);
		}else {
			labelChanelNum.setStyle(labelChanelNumStyle);
			labelChanelNum.setText(chanelNumStr);
		}
		
		float dPos = style.getIndent(getWidth(), getHeight());
		catX = dPos;
		catW = catH = style.getIconSize(getWidth(), getHeight());
		// The icon sits at the top-left: with height 100, indent 10 and icon size 20, catY = 100 -
		// 5 - 20 = 75.
		catY = getHeight() - dPos/2 - catH;
		labelTitle.setPosition(dPos, dPos);
		labelTitle.setSize(getWidth() - 2*dPos, fontSize);

		// The number label sits directly above the title, one indent higher than the title's
		// height.
		labelChanelNum.setPosition(dPos, labelTitle.getHeight() + dPos);
		labelChanelNum.setSize(getWidth() - 2*dPos, fontSize);
	}
	
	@Override
	protected void drawContent(BaseActorStyle skin, Batch batch, float parentAlpha) {
		super.drawContent(skin, batch, parentAlpha);

		if(fav!=null && isFavorite())
			fav.draw(batch, catX, catY, catW, catH);
	}

	/**
	 * Asks the manager only while needUpdate is set; otherwise the cached value is returned.
	 */
	private boolean isFavorite() {
		if(needUpdate){
			isFavorite = (mManager.isFavorite(asset_id));
		}
		return isFavorite;
	}

	public Channel getChannel() {
		return channel;
	}

	@Override
	public void update(Observable o, Object arg) {
		// Notifications from other observables are ignored; the flag is set in a runnable posted
		// through GdxUtils.postRunnable.
		if (o instanceof FavoriteManager) {
			GdxUtils.postRunnable(new Runnable() {
				@Override
				public void run() {
					needUpdate = true;
				}
			});
		}
	}
	
	@Override
	public void internalDispose() {
		mManager.deleteObserver(this);
		
		super.internalDispose();
	}
}
