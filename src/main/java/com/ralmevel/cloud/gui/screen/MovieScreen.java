/*
 * Shows a paged grid of movies for the category, genres and sort order held in a SearchParameters,
 * loading each page through a PageableTileGroupAdapter that sends one catalog query per page. init
 * must run before use: it builds the tile group, attaches the adapter and back button, and hands
 * over the current parameters, which a later setParameters may replace. Orientation decides the
 * grid's start cell and direction, and resize applies it again.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.SearchResult;
import com.galleza.ralmevel.api.query.Query;
import com.galleza.ralmevel.api.query.SearchParameters;
import com.badlogic.gdx.Gdx;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.tile.SearchTileGroup2;
import com.ralmevel.cloud.gui.actor.tile.ShowCardDefaults;
import com.ralmevel.cloud.gui.actor.tile.adapters.PageableTileGroupAdapter;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class MovieScreen extends BaseScreen {
	private final static String LOG_TAG = MovieScreen.class.getSimpleName ();
	private SearchTileGroup2 rootGroup;
	private MenuActor backActor ;

	private SearchParameters parameters = null;
	

	/**
	 * Created once with the screen and kept across init calls, so its filter list persists between
	 * visits.
	 */
	private PageableTileGroupAdapter<Movie> adapter = new PageableTileGroupAdapter<Movie>(50) {
		private int itemPerRequest;

		@Override
		protected boolean startLoading(int offset, int limit) {
			// The limit is kept for handleResponse, where a full page means more may follow.
			this.itemPerRequest = limit;

			if(parameters == null)
				return false;


			long currentGenreID[] = parameters.getGenres();
			// fall back to the genre selected in the tile group
			if( currentGenreID == null && rootGroup != null && rootGroup.getCurrentGenreID()!=-1 ){
				currentGenreID = new long[1];
				currentGenreID[0] = rootGroup.getCurrentGenreID();
			}

			// No genre is sent as an empty array rather than null.
			if( currentGenreID == null ){
				currentGenreID = new long[0];
			}
			// offset counts pages, so offset 2 with limit 50 asks for items starting at 100.
			Query.QueryBuilder query = ApiQuery.getCollectionByCategoryForShowcase(
					parameters.getCategory(),
					currentGenreID,
					parameters.getFinalSortString(),
					parameters.getView(),
					offset * limit, limit);
			query.ttl(1).responseClass(SearchResult.class);
			lighthouseRequest(query);
			return true;
		}

		@Override
		protected void handleResponse(NotificationMessage msg) {
			switch (msg.query.id) {
				case 4123: {
					SearchResult result = (SearchResult) msg.response;
					// A page of exactly itemPerRequest items reports that more may exist: with
					// limit 50, 50 results pass true and 37 pass false; an empty or missing list
					// ends paging with null.
					if (result.collection != null && result.collection.size() > 0)
						onFinish(result.collection, result.collection.size() == itemPerRequest);
					else
						onFinish(null, false);
				}
				default: {
				}
				break;
			}
		}
	};

	/**
	 * Portrait starts at (1,0) and runs vertically from row 0; landscape starts at (0,1) and runs
	 * horizontally with minimum row 1. Both cap rows and columns at getMinTileCount.
	 */
	private void updatePos() {
		if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight() ){
			rootGroup.setStartPos( 1, 0);
			rootGroup.setVerticalDirection( true);
			rootGroup.setMinY(0);
		}else{
			rootGroup.setStartPos(0, 1);
			rootGroup.setVerticalDirection( false);
			rootGroup.setMinY(1);
		}

		rootGroup.setMaxHorizontalTileCount (RalmevelApp.getInstance().getMinTileCount());
		rootGroup.setMaxVerticalRows(RalmevelApp.getInstance().getMinTileCount());

	}

	/**
	 * Nothing is built here; rootGroup stays null until init, which is why setParameters and
	 * resize check it.
	 */
	public MovieScreen(){
		super();
		setBackGroundType(BackGroundType.BACK_GROUND_TYPE_STATIC);
		
	}

	/**
	 * Rebuilds the tile group on every call and replaces the previous one on the stage; the back
	 * button is the starting highlight, and the parameters current at this moment are handed to
	 * the new group.
	 */
	public void init () {
		RalmevelApp app = RalmevelApp.getInstance ();
		RalmevelStage stage = getRalmevelStage();

		stage.setHideBackButtonWhenMoving(false);
		
		initShowcaseForBackground("promo_background_slider", 10, 3);

		rootGroup = new SearchTileGroup2(
				app.getAppSkin(),
				app.getMinTileCount(),
				getMainScreenSize()
		) {
			@Override
			public float getDiffForMoving() {
				return 0;
			}
			
		};
		rootGroup.setupDefaultNothingFoundLabel();

		updatePos();

		// init() runs on every visit; the one filter is added once.
		if (!adapter.getFilters().contains(RalmevelApp.getInstance().getHideAdultMovieFilter()))
			adapter.addFilter(RalmevelApp.getInstance().getHideAdultMovieFilter());

		rootGroup.setAdapter(adapter);
		rootGroup.setListener(ShowCardDefaults.def);



		stage.setMainRootGroup (rootGroup);
		
		backActor =  MenuFactory.createBackButton(app.getAppSkin());
		backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {

			@Override
			public void onTriggered(BaseActor obj) {
				performBackButton();
			}
		});
		rootGroup.setBackButton(backActor);
		rootGroup.setStartHighlightActor(backActor);
		rootGroup.updateZIndex();
		rootGroup.setSearchParameters( parameters);

	}


	@Override
	public void show () {
		super.show();
	}

	@Override
	public void hide () {
		super.hide();
		// Every pending API request is cancelled, including a page still loading.
		RalmevelApp.api ().cancelAllRequest ();
	}

	@Override
	public void onShowcaseResourcesControllerUpdated() {
		// The static background needs no hide/show cycle, whose hide would cancel the page in
		// flight and leave the grid empty.
		PrepareBackbround();
	}

	public void setParameters(SearchParameters parameters) {
		this.parameters = parameters;
		if( rootGroup != null ){
			rootGroup.setSearchParameters( this.parameters );
		}
	}
	
	@Override
	public boolean onBackButton() {
		return super.onBackButton();
	}
	
	@Override
	public void resize(int width, int height) {
		// resize can arrive before init has built the group, hence the check.
		super.resize(width, height);
		if( rootGroup != null ){
			updatePos();
		}
	}


}
