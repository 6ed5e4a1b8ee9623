/*
 * Displays movies in a pageable tile group, supplying only the tile creator. That creator turns
 * each Movie into a tile through CommonTileCreator, using the group's skin and font storage.
 * Placement, paging and card handling come from PlacementTileGroup, and both constructors just
 * pass through and install the creator.
 */
package com.ralmevel.cloud.gui.actor.tile;

import com.galleza.ralmevel.api.entity.Movie;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.screen.CommonTileCreator;
import com.ralmevel.cloud.gui.utils.Size;
import com.ralmevel.cloud.managers.parent.ParentControlManager;

public class MoviesPageableTileGroup extends PlacementTileGroup<Movie, BaseActor> {
	private final ParentControlManager pcManager = RalmevelApp.parent();
	/**
	 * Field initializers run before the constructor bodies, so this creator is already built when
	 * setCreator is called below.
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

	public MoviesPageableTileGroup(Skin appSkin, int minVisibleCount, Size mainScreenSize) {
		super(appSkin, TileBaseGroupStyle.class, minVisibleCount, mainScreenSize);

		setCreator(creator);
	}

	protected MoviesPageableTileGroup(Skin appSkin, Class<? extends TileBaseGroupStyle> styleClazz, float ppu) {
		super(appSkin, styleClazz, ppu);

		setCreator(creator);
	}
}
