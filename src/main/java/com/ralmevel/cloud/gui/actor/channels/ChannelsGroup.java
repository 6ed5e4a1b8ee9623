/*
 * Lays out a grid of genre filter tiles and channel tiles and reacts when either is triggered.
 * Setup is posted to the render thread: genre tiles from the "tv" category come first on row 0,
 * then channels sorted by channel number with favourites moved to the front. Triggering a genre
 * toggles the filter, removes all channel tiles and rebuilds them. Triggering a channel either
 * shows a parental-control rejection or asks the tile to load and play.
 */
package com.ralmevel.cloud.gui.actor.channels;

import com.galleza.gdxuil.utils.LongUtils;
import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Category;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Genre;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralmevel.cloud.Config;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.genres.FilterItemActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.tile.AbstractCommandTileGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.utils.Size;
import com.ralmevel.cloud.managers.FavoriteManager;

import java.util.Collections;
import java.util.Comparator;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class ChannelsGroup extends AbstractCommandTileGroup<BaseActor>  {

	/**
	 * Grid cursor for placing channel tiles, reset at the start of each showChannels pass.
	 */
	private int x;
	private int y;

	private ITriggerable.TriggerListener<BaseActor> cardActorTriggeredAction = new ITriggerable.TriggerListener<BaseActor>() {
		@Override
		public void onTriggered(BaseActor sender) {
			ChannelActor channelActor = (ChannelActor)sender;

			Channel channel = channelActor.getChannel();
			// Blocked channels get a rejection popup and are never loaded.
			if(channel != null && RalmevelApp.parent().isChannelBlocked(channel.id)) {
				RalmevelApp.getInstance().showPopup(tr("parent_control_reject", "header"),
						tr("parent_control_reject", "msg"), 3);
			} else {
				channelActor.loadChannel();
				GdxUtils.requestRendering();
			}
		}
	};

	@Override
	protected boolean removeCardActor() {
		return false;
	}

	@Override
	protected void addCard(BaseActor empty) {
		//do nothing
	}

	/**
	 * Whether genre tiles were actually placed; showChannels uses this to choose its start cell
	 * and row width.
	 */
	private boolean tryToUseGengresTiles = true;
	private boolean useGengresTiles = true;

	public ChannelsGroup(final Skin skin, final int minTileCount, Size size) {
		super(skin, TileBaseGroupStyle.class, minTileCount, size);
		init();
	}

	// -1 means no genre filter
	private long currentGenreID = -1L;
	private ITriggerable.TriggerListener< BaseActor > genreActorTriggeredAction = new ITriggerable.TriggerListener<BaseActor>() {
		@Override
		public void onTriggered(BaseActor sender) {
			FilterItemActor filterItem = (FilterItemActor) sender;
			// Triggering the already selected genre clears the filter back to -1; any other genre
			// replaces it.
			currentGenreID = (currentGenreID == filterItem.getFilteredEntityKindID()) ? -1L
					: filterItem.getFilteredEntityKindID();
			// Old channel tiles are removed at once, while the rebuild and check marks are posted
			// to the render thread.
			clearChannels();
			GdxUtils.postRunnable(new Runnable() {
				@Override
				public void run() {
					showChannels();
					updateCheckIconOnGenres();
				}
			});
		}
	};

	private void init() {
		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (tryToUseGengresTiles) {
					useGengresTiles = addGenresTiles(1, 0);
				}
				showChannels();
			}
		});
	}

	/**
	 * Places one tile per genre of the "tv" category starting at (_x, _y), wrapping to a new row
	 * at column 0 once the column passes the genre count. Returns true only if a non-empty
	 * category list was present.
	 */
	private boolean addGenresTiles(int _x, int _y) {
		int tx = _x;
		int ty = _y;

		boolean added = false;

		Category.CategoriesList categories = RalmevelApp.getDataManager().getCategories();

		if(categories != null && categories.size() != 0) {
			int tv = categories.getIndexById(categories.getCategoryId("tv"));
			Category.CategoryFullInfo tvcategory = categories.get(tv);

			final int FIELD_WIDTH = tvcategory.genres.size();

			for(Genre genre : tvcategory.genres) {
				String title =  LF.trgenres(genre.title, genre.title);
				FilterItemActor genreActor = new FilterItemActor(title,
						AbstractScreen.getRegion("interface", "otkluchit"),
						skin,
						genre.id);
				genreActor.setOnTriggeredListener(genreActorTriggeredAction);

				addCommandTile(genreActor, tx, ty, 1, 1);
				if (++tx > FIELD_WIDTH) {
					ty++;
					tx = 0;
				}
			}

			added = true;
		}
		return added;
	}

	@Override
	public boolean onBackButton() {
		return false;
	}

	private void updateCheckIconOnGenres() {
		// begin/end iterate a snapshot of the children, so children can be changed during the loop
		// without shifting the indices being walked.
		SnapshotArray<Actor> actors = getChildren();
		Actor[] items = actors.begin();
		for (int i = 0, n = actors.size; i < n; i++) {
			Actor actor = items[i];
			if (actor instanceof FilterItemActor) {
				FilterItemActor item = (FilterItemActor) actor;
				boolean checked = item.getFilteredEntityKindID() == currentGenreID;
				item.setChecked(checked);
			}
		}
		actors.end();
	}

	private void clearChannels() {
		SnapshotArray<Actor> actors = getChildren();
		Actor[] items = actors.begin();
		for (int i = 0, n = actors.size; i < n; i++) {
			Actor actor = items[i];
			if (actor instanceof ChannelActor) {
				ChannelActor item = (ChannelActor) actor;
				removeCommandTile(item);
				removeActor(actor);
			}
		}
		actors.end();
	}

	/**
	 * Applies the parental filter, sorts by channel number and keeps channels of the current
	 * genre. The genre match uses contains with a probe Genre holding only the id. Each favourite
	 * is inserted at favIdx, so favourites stay in number order ahead of the rest. For example,
	 * sorted numbers 1, 2, 3 with 3 a favourite give 3, 1, 2.
	 */
	private void showChannels() {

		FavoriteManager fm = RalmevelApp.favorites();

		Channel.ChannelsList channelListPlayable = new Channel.ChannelsList();

		Channel.ChannelsList availableChannels = RalmevelApp.parent().availableChannels(RalmevelApp.getDataManager().getChannelsList());
		Collections.sort(availableChannels, new Comparator<Channel>() {
			@Override
			public int compare(Channel o1, Channel o2) {
				return LongUtils.compare(o1.er_lcn, o2.er_lcn);
			}
		});

		Genre gFind = new Genre();
		gFind.id = currentGenreID;

		// favorites go first, in channel number order
		int favIdx = 0;
		for(Channel ch : availableChannels) {
			if(currentGenreID == -1L || ch.genres.contains(gFind)) {
				if(fm.isFavorite(ch.id)) {
					channelListPlayable.add(favIdx, ch);
					favIdx++;
				} else {
					channelListPlayable.add(ch);
				}
			}
		}

		// With genre tiles, channels start at (0, 1), below the genre row; otherwise they start at
		// (1, 0).
		x = useGengresTiles ? 0 : 1;
		y = useGengresTiles ? 1 : 0;

		// Row width comes from the channel count divided by MIN_TILE_COUNT, less one when genres
		// are shown. Since wrapping happens when x passes FIELD_WIDTH, each row holds FIELD_WIDTH
		// + 1 tiles. For example, 20 channels and a divisor of 5 give FIELD_WIDTH 4, so 5 tiles
		// per row. A divisor of zero would throw ArithmeticException.
		final int FIELD_WIDTH = channelListPlayable.size() / (Config.MIN_TILE_COUNT - (useGengresTiles ? 1 : 0));

		float timeOffsetForAnimationStart = 0.0f;
		for (Channel item : channelListPlayable) {
			ChannelActor channelActor = new ChannelActor(skin, item);
			channelActor.setTimeOffsetForAnimationStart(timeOffsetForAnimationStart);
			// Each tile's pop-in starts 0.01 s after the previous one, so the tenth tile waits
			// 0.09 s.
			timeOffsetForAnimationStart += 0.01f;
			channelActor.setOnTriggeredListener(cardActorTriggeredAction);

			addCommandTile(channelActor, x, y, 1, 1);
			if (++x > FIELD_WIDTH) {
				y++;
				x = 0;
			}
		}

		updateBox();
		GdxUtils.requestRendering();
	}
}
