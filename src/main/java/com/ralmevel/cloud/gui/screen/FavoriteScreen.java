/*
 * Shows favourites in a FilteredPlacementGroup that pages through them via the adapter. The
 * adapter requests one page at a time and keeps only the entries matching the selected filter
 * item. Filter items for movies and live TV sit in row 0, tiles start at row 1, and the layout
 * becomes vertical in portrait. Each show resets the group and loads the first page again, and
 * resize reapplies the placement.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Movie;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.genres.FilterItemActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.tile.FilteredPlacementGroup;
import com.ralmevel.cloud.gui.actor.tile.ShowCardDefaults;
import com.ralmevel.cloud.gui.actor.tile.adapters.PageableTileGroupAdapter;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

import java.util.ArrayList;
import java.util.List;

public class FavoriteScreen extends BaseScreen {

	private final static String LOG_TAG = FavoriteScreen.class.getSimpleName();
	
	/**
	 * These ids are the entity ids given to the FilterItemActors and are compared with
	 * getCurrentFilterEntityID.
	 */
	private final static long MOVIE_FILTER = 0;
	private final static long LIVE_TV_FILTER = 1;
	private final static long STREAMING_FILTER = 2;

	private FilteredPlacementGroup rootGroup = null;
	private PageableTileGroupAdapter<Movie> adapter = new PageableTileGroupAdapter<Movie>(50){
		private int itemPerRequest;
		// Returns null for a null list, a new list for a known filter id, and the input list
		// itself for any other id; it reads rootGroup, so init must have run first.
		private List<Movie> filterItems(List<Movie> items){
			List<Movie> result = null;
			if (items == null)
				return result;
			
			long selectedFilter = rootGroup.getCurrentFilterEntityID();
			result = new ArrayList<Movie>();
			if (selectedFilter == MOVIE_FILTER)
			{
				for(Movie m : items)
				{
					if (m.isMovie())
					{
						result.add(m);
					}
				}
			}else
			if (selectedFilter == LIVE_TV_FILTER)
			{
				for(Movie m : items)
				{
					if (m.isChannel())
					{
						result.add(m);
					}
				}				
			}
			else
			if (selectedFilter == STREAMING_FILTER)
			{
				for(Movie m : items)
				{
					if (m.isYoutube())
					{
						result.add(m);
					}
				}				
			}else
				result = items;
			
			return result;
		}
		
		@Override
		protected boolean startLoading(int offset, int itemPerRequest) {
			// Kept so that handleResponse can tell whether the server filled the page.
			this.itemPerRequest = itemPerRequest;
			// offset counts pages; the query takes an item offset
			lighthouseRequest(ApiQuery.getFavorite(offset * itemPerRequest, itemPerRequest));
			return true;
		}
		
		@Override
		protected void handleResponse(NotificationMessage msg) {
			// 4113: favorites query id
			if (msg.query.id == 4113)
			{
				Movie.Favorites result = (Movie.Favorites) msg.response;
				List<Movie> filteredMovies = filterItems(result.favorites);
				// hasNext and the full-page test both use the unfiltered count, so a page filtered
				// down to nothing still lets paging go on.
				boolean hasNext = result.favorites.size() > 0 ? true : false;

				// Example with 50 per request: 50 favourites with no movies under the movie filter
				// give onFinish(null, true), while 20 favourites with 5 movies give those 5 and
				// false, since a short page is the last.
				if (filteredMovies != null && filteredMovies.size() > 0) {
					onFinish(filteredMovies, result.favorites.size() != itemPerRequest ? false : true);
				} else
				{
					onFinish(null, hasNext);
				}
				// Reapplies the group's current culling area on the render thread once the new
				// tiles have been handed over.
				GdxUtils.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (rootGroup != null) {
							Rectangle area = rootGroup.getCullingArea();
							if (area != null)
							{
								rootGroup.setCullingArea(area);
							}
						}				
					}
				});
			}
		}
	};

	public FavoriteScreen() {
		super();

		init();
	}

	private void updatePos(){
		// Portrait and landscape differ only in direction: a screen taller than wide lays tiles
		// out vertically, and both start at row 1, leaving row 0 to the filter items.
		if(Gdx.graphics.getWidth() < Gdx.graphics.getHeight())
		{
			rootGroup.setStartPos(0, 1);
			rootGroup.setMinY(1);
			rootGroup.setVerticalDirection(true);
			rootGroup.setMaxVerticalRows(RalmevelApp.getInstance().getMinTileCount());
			rootGroup.setMaxHorizontalTileCount(RalmevelApp.getInstance().getMinTileCount());
		}else
		{
			rootGroup.setStartPos(0, 1);
			rootGroup.setMinY(1);
			rootGroup.setVerticalDirection(false);			
			rootGroup.setMaxVerticalRows(RalmevelApp.getInstance().getMinTileCount());
			rootGroup.setMaxHorizontalTileCount(RalmevelApp.getInstance().getMinTileCount());
		}		
	}
	@Override
	public void show() {
		super.show();
		if (rootGroup != null)
		{
			// From the first page again: favourites added or removed meanwhile show.
			rootGroup.reset();
			rootGroup.loadNext();
		}
	}

	@Override
	public void hide() {
		super.hide();
		
	}
	
	private void init() {
		RalmevelApp app = RalmevelApp.getInstance();
		RalmevelStage stage = getRalmevelStage();
		
		// Runs directly in the constructor, not in a posted runnable, so rootGroup is set as soon
		// as the screen exists.
		rootGroup = new FilteredPlacementGroup(app.getAppSkin(), app.getMinTileCount(), getMainScreenSize());
		stage.setMainRootGroup(rootGroup);			
		rootGroup.setAdapter(adapter);	
		rootGroup.setListener(ShowCardDefaults.def);
		
		MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());
		backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {					
			@Override
			public void onTriggered(BaseActor sender) {
				performBackButton();
			}
		});
		// Placement is set before the filter items go in at row 0, at columns 1 and 2 as filterX
		// counts up from 1.
		updatePos();
		FilterItemActor onlyMoviesFilterActor = new FilterItemActor("", RalmevelApp.getInstance().getRegion("interface", "movie"), rootGroup.getSkin(), MOVIE_FILTER);
		onlyMoviesFilterActor.setCheckedIcon(RalmevelApp.getInstance().getRegion("interface", "little6_new"));
		onlyMoviesFilterActor.setText(LF.trg("movies"));
		int filterX = 1;
		rootGroup.addFilterItem(onlyMoviesFilterActor, filterX++, 0);			
		FilterItemActor onlyChanelFilterActor = new FilterItemActor("", RalmevelApp.getInstance().getRegion("interface", "kanali"), rootGroup.getSkin(), LIVE_TV_FILTER);
		onlyChanelFilterActor.setCheckedIcon(RalmevelApp.getInstance().getRegion("interface", "little6_new"));
		onlyChanelFilterActor.setText(LF.trg("livetv"));
		rootGroup.addFilterItem(onlyChanelFilterActor, filterX++, 0);
		
		rootGroup.setBackButton(backActor);
		rootGroup.setHighlightActor(backActor);
		rootGroup.setStartHighlightActor(backActor);
		// Only resets here; show resets again and calls loadNext to fetch the first page.
		rootGroup.reset();
		rootGroup.updateZIndex();
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		
		if (rootGroup != null)
		{
			// Re-evaluates the orientation so that a rotation switches the layout direction.
			updatePos();
		}
	}
}
