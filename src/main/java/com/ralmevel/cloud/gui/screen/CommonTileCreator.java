/*
 * Builds scene actors for Movie entries: channel tiles, YouTube tiles, and movie or series tiles.
 * The kind is tested in order: YouTube first, then channel, then movie or package of series, and
 * any other kind yields null. createTileFromMovieInfo returns a loose actor with fonts set, while
 * createTileByMoveInfo also places the actor in a RootGroupInterface, which
 * AbstractCommandTileGroupHelper implements over an AbstractCommandTileGroup. YouTube tiles placed
 * this way open a card group when triggered. The card is found and replaced by its fixed actor
 * name, so removeYoutubeCardGroup handles one card at a time.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.Resource;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.actor.TileActor;
import com.ralmevel.cloud.gui.actor.YoutubeChannelGroup;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.BaseGroup;
import com.ralmevel.cloud.gui.actor.channels.ChannelActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.tile.AbstractCommandTileGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;

public class CommonTileCreator{
	/**
	 * Actor name given to the YouTube card group so that removeYoutubeCardGroup can find it again
	 * with findActor.
	 */
	private static final String YoutubeCardActor = "YoutubeCardActor";

	/**
	 * What createTileByMoveInfo needs from its target: placement of the new actor, the skin to
	 * build it with, and swapping of the YouTube card.
	 */
	public static interface RootGroupInterface{
		void addTile(BaseActor actor, int x, int y, int w, int h);
		Skin getSkin();
		void removeYoutubeCardGroup();
		void addYoutubeCardGroup(ChannelActor actor);
	}
	
	/**
	 * Wraps root in AbstractCommandTileGroupHelper and delegates to the RootGroupInterface
	 * overload.
	 */
	public static BaseActor createTileByMoveInfo(AbstractCommandTileGroup<TileActor> root, Movie info, int _x, int _y, int _w, int _h,
			final float timeOffSet, boolean checkPC){
		return createTileByMoveInfo(new AbstractCommandTileGroupHelper(root), info, _x, _y, _w, _h, timeOffSet, checkPC);
	}
	
	/**
	 * Returns null when checkPC is set and the entry is blocked, or when its kind matches none of
	 * the branches; the actor is not added to any group.
	 */
	public static BaseActor createTileFromMovieInfo(Skin skin, Movie info, final float timeOffSet, boolean checkPC, FontStorage fontStorage){
		BaseActor tile = null;			
		// Passes when checkPC is false or the entry is not blocked; a channel entry is checked by
		// its id, anything else as content.
		if (!checkPC 
				|| (true == (info.isChannel() ? !RalmevelApp.parent().isChannelBlocked(info.id) :
					!RalmevelApp.parent().isContentBlocked(info))))
		{
			if (info.isYoutube())
			{				
				// This channel carries only the entry's id and resources, and no trigger listener
				// is attached to its actor here.
				Channel ch = new Channel();
				ch.id = info.id;
				ch.resources = info.resources;
				
				final ChannelActor tileActor = new ChannelActor(skin, ch);
				tileActor.setFontStorage(fontStorage, false);
				tileActor.setTimeOffsetForAnimationStart(timeOffSet);
				tile = tileActor;
			}
			else if (info.isChannel())
			{				 
				// A channel already in the data manager's list is preferred, so the tile uses that
				// object; otherwise one is built from the Movie.
				Channel.ChannelsList channels = RalmevelApp.getDataManager().getChannelsList();	
				Channel ch = channels.getChannelById(info.id);
				if (ch == null)
				{				
					ch = new Channel(info);
				}
				final ChannelActor tileActor = new ChannelActor(skin, ch);
				tileActor.setFontStorage(fontStorage, false);
				tileActor.setOnTriggeredListener(cardActorTriggeredAction);
				tileActor.setTimeOffsetForAnimationStart(timeOffSet);
				tileActor.setShowLabel(false);
				tile = tileActor;
			}
			else if (info.isMovie() || info.isPackageOfSeries())
			{				
				TileActor tileActor = new TileActor(skin, info);
				tileActor.setFontStorage(fontStorage, false);
				tileActor.setTimeOffsetForAnimationStart(timeOffSet);
				tile = tileActor;
			}
		}
		
		return tile;
	}
	
	/**
	 * Uses the same kind selection as createTileFromMovieInfo, but checks blocking first with
	 * early null returns, sets no font storage and adds the new actor to root; every tile is
	 * placed at (_x, _y) with size 1 by 1.
	 */
	public static BaseActor createTileByMoveInfo(final RootGroupInterface root, Movie info, int _x, int _y, int _w, int _h,
			final float timeOffSet, boolean checkPC){
		if (checkPC)
		{
			if (info.isChannel())
			{
				if (RalmevelApp.parent().isChannelBlocked(info.id))
				{
					return null;
				}
			}
			else if (RalmevelApp.parent().isContentBlocked(info))
			{
				return null;
			}
		}
		
		BaseActor actor1 = null;
		if (info.isYoutube())
		{				
			Channel ch = new Channel(info);
			final ChannelActor tileActor = new ChannelActor(root.getSkin(), ch);
			actor1 = tileActor;
			// Triggering replaces any open card: the old one is removed and disposed before a card
			// for this channel is pushed.
			tileActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
				@Override
				public void onTriggered(BaseActor sender) {
					root.removeYoutubeCardGroup();
					root.addYoutubeCardGroup((ChannelActor)sender);
				}
			});
			tileActor.setTimeOffsetForAnimationStart(timeOffSet);
			root.addTile(actor1, _x, _y, 1, 1);
		}
		else if (info.isChannel())
		{				
			Channel.ChannelsList channels = RalmevelApp.getDataManager().getChannelsList();	
			Channel ch = channels.getChannelById(info.id);
			if (ch == null)
			{				
				ch = new Channel(info);
			}
			final ChannelActor tileActor = new ChannelActor(root.getSkin(), ch);
			actor1 = tileActor;
			tileActor.setOnTriggeredListener(cardActorTriggeredAction);
			tileActor.setTimeOffsetForAnimationStart(timeOffSet);
			tileActor.setShowLabel(false);
			root.addTile(actor1, _x, _y, 1, 1);
		}
		else if (info.isMovie() || info.isPackageOfSeries())
		{				
			TileActor tileActor = new TileActor(root.getSkin(), info);
			tileActor.setTimeOffsetForAnimationStart(timeOffSet);
			root.addTile(tileActor, _x, _y, 1,1);
			actor1 = tileActor;
		}
		
		return actor1;		
	}	
	/**
	 * Shared by every channel tile: it loads the channel's data and asks for a frame so that the
	 * change is drawn.
	 */
	private static ITriggerable.TriggerListener<BaseActor> cardActorTriggeredAction = new ITriggerable.TriggerListener<BaseActor>() {
		@Override
		public void onTriggered(BaseActor sender) {
			ChannelActor mActor = (ChannelActor)sender;
			mActor.loadChannel();		
			GdxUtils.requestRendering();
		}
	};
	private static ITriggerable.TriggerListener<BaseActor> cardYouTubeActorTriggeredAction = new ITriggerable.TriggerListener<BaseActor>() {
		@Override
		public void onTriggered(BaseActor sender) {
			ChannelActor mActor = (ChannelActor)sender;
			mActor.loadChannel();
			Resource res = mActor.getChannel().getResourceByType("stream");
			if (res != null)
			{
				GdxUtils.requestRendering();
			}
		}
	};
	
	
	/**
	 * Adapts an AbstractCommandTileGroup to RootGroupInterface, sending the YouTube card calls to
	 * the static helpers below.
	 */
	public static class AbstractCommandTileGroupHelper<T extends BaseActor> implements RootGroupInterface{
		protected final AbstractCommandTileGroup<T> group;
		
		public AbstractCommandTileGroupHelper(AbstractCommandTileGroup<T> group){
			this.group = group;
		}

		@Override
		public void addTile(BaseActor actor, int x, int y, int w, int h) {
			// A TileActor goes in as a normal tile and any other actor, such as a ChannelActor, as
			// a command tile; the cast to T is unchecked.
			if (actor instanceof TileActor)
				group.addTile((T) actor, x, y, w, h);
			else
				group.addCommandTile((T) actor, x, y, w, h);
		}
		
		@Override
		public Skin getSkin() {
			return group.getSkin();
		}

		@Override
		public void removeYoutubeCardGroup() {
			CommonTileCreator.removeYoutubeCardGroup(group);
		}

		@Override
		public void addYoutubeCardGroup(ChannelActor actor) {
			CommonTileCreator.addYoutubeCardGroup(group, actor);
		}
	}
	
	/**
	 * Returns true only when a card with the fixed name was found; it is detached, popped from the
	 * layout manager if there is one, and disposed.
	 */
	public static boolean removeYoutubeCardGroup(AbstractCommandTileGroup root){
		BaseGroup cardActor = (BaseGroup) root.findActor(YoutubeCardActor);
		if (cardActor != null)
		{
			root.removeActor(cardActor);
			ILayoutManager lm = root.obtainLayoutManager();
			if (lm != null)
			{
				lm.popLayout(cardActor);
			}
			cardActor.dispose();
			return true;
		}
		return false;
	}

	public static void addYoutubeCardGroup(AbstractCommandTileGroup root, ChannelActor tileActor){
		// The card is built at half the group's ppu and placed at the triggering tile's position.
		YoutubeChannelGroup cardActor = new YoutubeChannelGroup(root.getSkin(), tileActor.getChannel(), root.getPpu()/2f );
		cardActor.setName(YoutubeCardActor);
		cardActor.setPosition(tileActor.getX(), tileActor.getY());
		ILayoutManager lm = root.obtainLayoutManager();
		// Without a layout manager the card is created but never attached to root.
		if (lm != null)
		{
			lm.push(root, cardActor);
		}
	}
}
