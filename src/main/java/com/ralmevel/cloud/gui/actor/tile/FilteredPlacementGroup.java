/*
 * Filters the movie tiles with a row of filter items, where only one filter ID is active at a time
 * and choosing an item reloads the content. Each added item gets the shared trigger listener. On a
 * trigger, the listener toggles currentFilterEntityID, updates the checked state of the items,
 * then posts reset followed by loadNext. Both constructors call initialize after the superclass is
 * built, which installs the movie tile creator and the nothing-found label. Callers read the
 * active ID through getCurrentFilterEntityID.
 */
package com.ralmevel.cloud.gui.actor.tile;

import com.galleza.ralmevel.api.entity.Movie;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.genres.FilterItemActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.screen.CommonTileCreator;
import com.ralmevel.cloud.gui.utils.Size;
import com.ralmevel.cloud.managers.parent.ParentControlManager;

public class FilteredPlacementGroup extends PlacementTileGroup<Movie, BaseActor> {
	private final ParentControlManager pcManager = RalmevelApp.parent();
	private final SnapshotArray<FilterItemActor> filterItems = new SnapshotArray<FilterItemActor>(FilterItemActor.class);
	/**
	 * -1 marks that no filter is active, and it is the value each item's kind ID is compared
	 * against when setting check marks.
	 */
	private long currentFilterEntityID = -1;

	private final ITriggerable.TriggerListener<BaseActor> filterChoosedTriggeredAction = new ITriggerable.TriggerListener<BaseActor>() {
		@Override
		public void onTriggered(BaseActor sender) {
			FilterItemActor actor = (FilterItemActor) sender;
			// Triggering the active item again clears the filter, and triggering another item
			// switches to that item's ID. For example, with 5 active, the item for 5 gives -1 and
			// the item for 7 gives 7.
			currentFilterEntityID = (currentFilterEntityID == actor.getFilteredEntityKindID()) ? -1 : actor.getFilteredEntityKindID();
			updateCheckIconOnFilters();

			// The reload runs through GdxUtils.postRunnable rather than inline. reset must come
			// first, because it drops the old content tiles and resets the adapter before loadNext
			// asks it for results under the new filter.
			GdxUtils.postRunnable(new Runnable() {
				@Override
				public void run() {
					reset();
					loadNext();
				}
			});
		}
	};

	public FilteredPlacementGroup(Skin appSkin, int minVisibleCount, Size mainScreenSize) {
		super(appSkin, TileBaseGroupStyle.class, minVisibleCount, mainScreenSize);

		initialize();
	}

	protected FilteredPlacementGroup(Skin appSkin, Class<? extends TileBaseGroupStyle> styleClazz, float ppu) {
		super(appSkin, styleClazz, ppu);

		initialize();
	}

	/**
	 * Field initializers, including creator, run before a constructor body, so creator is already
	 * non-null when either constructor reaches this call.
	 */
	protected void initialize() {
		setupDefaultNothingFoundLabel();
		setCreator(creator);
	}

	private void updateCheckIconOnFilters() {
		// SnapshotArray begin/end iterates a stable snapshot even if items are added during the
		// loop. Every item whose kind ID equals the active ID is checked, and the rest are
		// unchecked.
		FilterItemActor[] actors = filterItems.begin();
		int n = filterItems.size;
		for (int i = 0; i < n; i++) {
			FilterItemActor child = actors[i];
			child.setChecked(child.getFilteredEntityKindID() == currentFilterEntityID);
		}
		filterItems.end();
	}

	public void addFilterItem(FilterItemActor item, int x, int y) {
		// The item is wired to the shared listener and tracked for check marks before it is placed
		// as a command tile at grid x, y. bringBackButtonToFront then runs after the add.
		item.setOnTriggeredListener(filterChoosedTriggeredAction);
		filterItems.add(item);
		addCommandTile(item, x, y);
		bringBackButtonToFront();
	}

	/**
	 * Turns each movie into a tile through CommonTileCreator, using this group's skin and font
	 * storage and the animation offset chosen by the caller.
	 */
	private final TileCreator<Movie, BaseActor> creator = new TileCreator<Movie, BaseActor>() {
		@Override
		public BaseActor createTileForItem(PageableTileGroup<Movie, BaseActor> src, Movie movie, int x, int y, float animationTimeOffset) {
			boolean checkPC = false;
			if (checkPC) {
				if (movie.isChannel() ? RalmevelApp.parent().isChannelBlocked(movie.id) : RalmevelApp.parent().isContentBlocked(movie)) {
					return null;
				}
			}
			return CommonTileCreator.createTileFromMovieInfo(getSkin(), movie, animationTimeOffset, checkPC, getFontStorage());
		}
	};

	public long getCurrentFilterEntityID() {
		return currentFilterEntityID;
	}
}
