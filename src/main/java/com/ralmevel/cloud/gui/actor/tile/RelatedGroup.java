/*
 * Shows up to RELATED_COUNT_ITEMS movies related to an asset as a grid of tiles. reload clears the
 * group and sends a tagged request through the shared ApiFacade. Both constructors register this
 * group as an observer of that facade. Only successful notifications whose tag matches the latest
 * request are handled, inside the posted runnable, and handleResponse lays the movies out with
 * fill.
 */
package com.ralmevel.cloud.gui.actor.tile;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.gui.actor.TileActor;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.utils.Size;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RelatedGroup extends CommandTileGroup implements Observer {
	private int startY = 0, startX = 1;
	private static final int FIELD_WIDTH = 7;
	private static final int RELATED_COUNT_ITEMS = 64;
	private ApiFacade mApi = ApiFacade.api();
	/** Tag of the last reload's request: only its response is drawn. */
	private Object requestTag;

	public RelatedGroup(Skin appSkin, float ppu) {
		super(appSkin, TileBaseGroupStyle.class, ppu);
		mApi.register(this);
	}

	public RelatedGroup(Skin appSkin, int minVisibleCount, Size mainScreenSize) {
		super(appSkin, TileBaseGroupStyle.class, minVisibleCount, mainScreenSize);
		mApi.register(this);
	}

	public void setAssetId(long asset_id) {
		reload(asset_id);
	}

	public void reload(long asset_id) {
		clearTileActors();
		moveToStartPosition();
		Query.QueryBuilder query = ApiQuery.getRelatedAsset(asset_id, 0L, (long) RELATED_COUNT_ITEMS);
		// A new Object per reload is compared by identity, so a late response for an earlier asset
		// fails the tag check.
		requestTag = new Object();
		query.tag(requestTag);
		mApi.lighthouseRequest(query, Movie.Related.class);
	}

	@Override
	public void update(Observable observable, Object data) {
		// The data is cast to NotificationMessage. Unsuccessful messages, and responses to another
		// group or an earlier reload, are ignored. Tiles are added on the render thread.
		final NotificationMessage msg = (NotificationMessage) data;
		if (msg.successful) {
			GdxUtils.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (msg.query.tag == requestTag) {
						handleResponse(msg);
					}
				}
			});
		}
	}

	/**
	 * Columns run from 0 to FIELD_WIDTH inclusive, 8 per row, and only the first row starts at
	 * startX. For example, with startX 1 and startY 0, ten movies fill (1,0) to (7,0) and then
	 * (0,1) to (2,1).
	 */
	private void fill(List<Movie> movies) {
		int x = startX, y = startY;
		for (Movie movie : movies) {
			TileActor tileActor = new TileActor(skin, movie);
			addTile(tileActor, x, y, 1, 1);

			x++;
			if (x > FIELD_WIDTH) {
				y++;
				x = 0;
			}
		}
	}

	public void handleResponse(NotificationMessage msg) {

		// Responses with any other query id fall through the switch and add nothing.
		switch (msg.query.id) {
		// related-assets query
		case 4129:
			Movie.Related result = (Movie.Related) msg.response;
			List<Movie> movies = result.related;
			fill(movies);
			break;
		}
	}

	public void setStartPos(int startX, int startY) {
		this.startY = startY;
		this.startX = startX;
	}
}
