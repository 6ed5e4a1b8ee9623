/*
 * Builds and maintains the home screen's tile grid, filling it either from a server tile list for
 * the named showcase or, when that showcase or its tiles are absent, from a fixed set of locally
 * built tiles. The constructor runs init, which creates the root group, clears it through
 * createActorsShowcase and then asks for the showcase tiles. The answer returns through update on
 * the API observer, moves to the render thread and lands in handleResponse, which either rebuilds
 * the grid or falls back to createActors. savedShowCaseTiles holds the last applied tile list so
 * that an unchanged answer is skipped; locale changes and data-version updates clear it to force a
 * rebuild.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.localization.LocalizationFacade;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Banner;
import com.galleza.ralmevel.api.entity.Reminder;
import com.galleza.ralmevel.api.query.Query;
import com.galleza.ralmevel.api.query.SearchParameters;
import com.galleza.ralmevel.api.query.SearchVODBuilder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.common.RotatableLabelImageActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.reminder.ReminderActor;
import com.ralmevel.cloud.gui.actor.tile.BaseShowcasesGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.quadtree.Showcase;
import com.ralmevel.cloud.gui.screen.services.ServerShowcaseScreen;
import com.ralmevel.cloud.gui.stage.RalmevelStage;
import com.ralmevel.cloud.managers.DataManagerUpdater;
import com.ralmevel.cloud.managers.DataVersionController;
import com.ralmevel.cloud.managers.DataVersionControllerShowcase;

import java.util.Observable;
import java.util.Observer;

import ua.com.integer.dde.res.screen.AbstractScreen;

/**
 * Main Screen Class which contains root actor and handling like ShowCaseManager.
 * @see Showcase
 * @see BaseShowcasesGroup
 * @see BaseScreen
 */
public class MainScreen extends BaseScreen
                        implements Observer, DataVersionController.DataVersionListener,
                        DataManagerUpdater.DataManagerUpdateListener{

	/**
	 * Showcase name of portrait window 
	 */
	private static final String WindowShowcaseNamePortait = "startscreen";
	/** LOG TAG */
	private final static String LOG_TAG = MainScreen.class.getSimpleName ();

	/**
	 * Root background Tile group
	 */
    private BaseShowcasesGroup rootActor;
    /**
     * Tile actors
     */
	private LabelImageActor ottActor;	
	private LabelImageActor favoritesActor;
	private LabelImageActor searchActor;
	private LabelImageActor settingsActor;
	private LabelImageActor moviesActor;
	private LabelImageActor seriesActor;
	private LabelImageActor showActor;
	private LabelImageActor cartoonsActor;
	private LabelImageActor tvActor;
	private LabelImageActor tvChannels;
	/**
	 * Just menu items
	 */
	private LabelImageActor newActor;
	private LabelImageActor recommendActor;
	private LabelImageActor servicesActor;
	
	/**
	 * banner item
	 */
	private RotatableLabelImageActor smallBannerActor;
	
    private LabelImageActor youtubeActor;

	private MenuActor backButton;

	/**
	 * Looked up by name once in init; its banner feeds the background and it seeds the root group.
	 * It is not refreshed later, while each tile request looks the showcase up again.
	 */
	private Showcase showcase;
	/**
	 * Last banners showcases with tile of them
	 */
	private Banner.BannerCollection savedShowCaseTiles;

	/**
	 * Created last in the constructor with this screen as its DataVersionListener and an interval
	 * argument of 15*1000*60 = 900000.
	 */
	private DataVersionControllerShowcase showcaseVersionController; 

	/**
	 * Tile shown in the TV tile's cell while a reminder is due; createActors compares its reminder
	 * with the current one to decide whether to keep or replace it.
	 */
	private ReminderActor reminderActor;

	/**
	 * The API and localization registrations come before init because init already sends a tile
	 * request tagged with this screen, and that answer arrives through update.
	 */
	public MainScreen(){
		super();
		setBackGroundType(BackGroundType.BACK_GROUND_TYPE_ROTATE);
		ApiFacade.api().register(this);
		LocalizationFacade.defaultLocalizationFacade().addObserver(this);
		init();
		showcaseVersionController = new DataVersionControllerShowcase(this,15*1000*60);
	}

	@Override
	public void dispose(){
		// The controller field is nulled after disposal, so a second dispose skips it.
		if(showcaseVersionController != null){
			showcaseVersionController.dispose();
		}
		showcaseVersionController = null;
		ApiFacade.api().unregister(this);
		LocalizationFacade.defaultLocalizationFacade().deleteObserver(this);
		super.dispose();
	}

	/**
	 * Builds the fixed fallback layout. Each tile is created and placed once, guarded by its null
	 * field; when it already exists it is only renamed through tr, so calling this again after a
	 * locale change shows the new labels. createActorsShowcase nulls these fields, so the first
	 * call after a rebuild creates every tile afresh. Row 0 holds settings, favorites, search,
	 * movies, series, show and cartoons at columns 1 to 7.
	 */
	private void createActors(){
		if ( backButton == null ){
			backButton = MenuFactory.createBackButton(RalmevelApp.getInstance().getAppSkin());
			backButton.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
				
				@Override
				public void onMenuActorClicked(MenuActor a) {
					performBackButton();
				}
			});
			
			rootActor.setBackButton(backButton);
		}

		if (ottActor == null) {
			ottActor = ShowCaseActorCreator.createLogoActor(
					null, 
					null, 
					0);
			// The logo tile acts as home button; this call never replaces it once it exists, only
			// createActorsShowcase does.
			rootActor.setHomeButton(ottActor);
		}

		if(this.settingsActor == null) {
			this.settingsActor =
					ShowCaseActorCreator.createSettingsActor(
				tr("settings"),
				null,
					0);
			this.settingsActor.setTriggerable(true);
			this.settingsActor.setSubstrate(new TextureRegionDrawable(getRegion("interface", "setting")));
			rootActor.addCommandTile(settingsActor, 1, 0, 1, 1);
		}
		else{
			this.settingsActor.setName(tr("settings"));
		}
		
		if(this.favoritesActor == null) {
			this.favoritesActor =
					ShowCaseActorCreator.createFavoritesActor(
					tr("favorites"),
					null,
					0);
			this.favoritesActor.setTriggerable(true);
			this.favoritesActor.setSubstrate(new TextureRegionDrawable(getRegion("interface", "favorite")));
			rootActor.addCommandTile(favoritesActor, 2, 0, 1, 1);
		}
		else{
			this.favoritesActor.setName(tr("favorites"));
		}
		
		if(this.searchActor == null) {
			this.searchActor =
					ShowCaseActorCreator.createSearchActor(
					tr("search"),
					null,
					0);
			this.searchActor.setTriggerable(true);
			this.searchActor.setSubstrate(new TextureRegionDrawable(getRegion("interface", "search")));
			rootActor.addCommandTile(searchActor, 3, 0, 1, 1);
			// Search is made both the current and the starting highlight, so highlighting begins
			// on it.
			rootActor.setHighlightActor(searchActor);
			rootActor.setStartHighlightActor(searchActor);
		}
		else{
			this.searchActor.setName(tr("search"));
		}

		// Genre tiles take a category key, a label, a header, an icon region, a further string and
		// null; unlike the tiles above they are not made triggerable here.
		if(this.moviesActor == null) {
			this.moviesActor =
					ShowCaseActorCreator.createGenresScreenByCategoryActor(
							"megogo:16",
							tr("movies"),
							tr("movies"),
							getRegion("interface", "movie"),
							"disabled",
							null);
			rootActor.addCommandTile(moviesActor, 4, 0, 1, 1);
		}
		else{
			this.moviesActor.setName(tr("movies"));
		}

		if(this.seriesActor == null) {
			this.seriesActor =
					ShowCaseActorCreator.createGenresScreenByCategoryActor(
							"megogo:4",
							tr("series"),
							tr("series"),
							getRegion("interface", "serials"),
							"screen",
							null);
			
			rootActor.addCommandTile(seriesActor, 5, 0, 1, 1);
		}
		else{
			this.seriesActor.setName(tr("series"));
		}
		
		if(this.showActor == null) {
			this.showActor =
					ShowCaseActorCreator.createGenresScreenByCategoryActor(
							"megogo:4",
							tr("show"),
							tr("show"),
							getRegion("interface", "40"),
							"switchers",
							null);
			
			rootActor.addCommandTile(showActor, 6, 0, 1, 1);
		}
		else{
			this.showActor.setName(tr("show"));
		}
		
		if(this.cartoonsActor == null) {
			this.cartoonsActor =
					ShowCaseActorCreator.createGenresScreenByCategoryActor(
							"megogo:6",
							tr("cartoons"),
							tr("cartoons"),
							getRegion("interface", "cartoons"),
							"screen",
							null);
			rootActor.addCommandTile(cartoonsActor, 7, 0, 1, 1);
		}
		else{
			this.cartoonsActor.setName(tr("cartoons"));
		}

		// Row 1 is filled from column 3 onward, after the 3-wide banner at (0,1). On a first build
		// the tiles land at tv (3,1), channels (4,1), new (5,1), recommend (6,1), services (7,1)
		// and Youtube (8,1). x advances only when a tile is created in this call.
		int x = 3;
		int y = 1;

		if(this.tvActor == null) {
			this.tvActor =
					ShowCaseActorCreator.createTVActor(
					tr("tv"),
					null,
					0);
			tvActor.setTriggerable(true);
			tvActor.setSubstrate(new TextureRegionDrawable(getRegion("interface", "live")));
			rootActor.addCommandTile(tvActor, x, y, 1, 1);
		}
		else{
			this.tvActor.setName(tr("tv"));
		}

		// a reminder that is due right now takes the place of the TV tile
		Reminder reminder = RalmevelApp.reminders().GetRightNowRiminder();
		// tvActor always exists at this point because the block above creates it. A due reminder
		// that differs from the shown one, or a first reminder, gets a new actor in the TV cell,
		// which is (3,1) on a first build; with no reminder the TV tile is shown again and any
		// reminder tile hidden.
		if( reminder!=null && reminderActor!=null && reminder.equals(reminderActor.getReminder()) ){
			// The tile already shows this reminder, so it stays where it is.
			reminderActor.setVisible(true);
			tvActor.setVisible(false);
		}
		else if( reminder!=null ){
			// The old reminder tile leaves the grid before the new one is placed in the same cell.
			if(reminderActor != null)
				reminderActor.remove();
			reminderActor = null;
			reminderActor =  new  ReminderActor(RalmevelApp.getInstance().getAppSkin(),reminder);
			reminderActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
				@Override
				public void onTriggered(BaseActor sender) {
					// Tapping the reminder opens the EPG screen with the TV header.
					AbstractScreen.getKernel().showScreen(EPGScreen.class,true);
					getStatusBar().addToHeader(tr("tv"));
				}
			});
			rootActor.addCommandTile(reminderActor, x, y, 1, 1);
			reminderActor.setVisible(true);
			tvActor.setVisible(false);
		}
		else{
			tvActor.setVisible(true);
			if(reminderActor != null)
				reminderActor.setVisible(false);
		}

		// The TV cell is used up whether it shows the TV or the reminder tile, so both share one
		// cell and the next new tile goes one column right.
		x++;

		if(this.tvChannels == null) {
			this.tvChannels =
					ShowCaseActorCreator.createTvChannelsActor(
							tr("channels"),
							null,
					0);
			tvChannels.setTriggerable(true);
			tvChannels.setSubstrate(new TextureRegionDrawable(getRegion("interface", "kanali")));
			rootActor.addCommandTile(tvChannels, x++, y, 1, 1);
		}
		else{
			this.tvChannels.setName(tr("channels"));
		}
		
		if ( this.newActor == null ){
			this.newActor = new LabelImageActor(
					RalmevelApp.getInstance().getAppSkin(),
					tr("new"),
					null,
					null);
			newActor.setTriggerable(true);
			newActor.setFrameHighlight(true);
			newActor.setSubstrate(new TextureRegionDrawable(getRegion("interface", "novelty")));
			newActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
				@Override
				public void onTriggered(BaseActor sender) {
					// init runs before setParameters, so the tile group that init builds anew
					// receives these parameters through setParameters instead of keeping those of
					// a previous visit.
					AbstractScreen.getKernel().showScreen(MovieScreen.class, true);
					MovieScreen movieScreen = AbstractScreen.getKernel().getScreen(MovieScreen.class);
					movieScreen.init();
					SearchParameters searchParameters = new SearchParameters();
					searchParameters.setSortType(SearchVODBuilder.SORT_TYPE.NEW);
					// the sort type is sent only without a sort string
					searchParameters.setSortString(null);
					movieScreen.setParameters(searchParameters);
					getStatusBar().addToHeader(tr("new"));
				}
			});
			rootActor.addCommandTile(newActor, x++, y, 1, 1);
		}
		else{
			this.newActor.setName(tr("new"));
		}
		
		if(this.recommendActor == null) {
			this.recommendActor = new LabelImageActor(
					RalmevelApp.getInstance().getAppSkin(),
					tr("recommend"),
					null,
					null);
			recommendActor.setTriggerable(true);
			recommendActor.setFrameHighlight(true);
			recommendActor.setSubstrate(new TextureRegionDrawable(getRegion("interface", "star")));
			recommendActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
				@Override
				public void onTriggered(BaseActor sender) {
					AbstractScreen.getKernel().showScreen(EmptyScreen.class, true);
					getStatusBar().addToHeader(tr("recommend"));
				}
			});
			rootActor.addCommandTile(recommendActor, x++, y, 1, 1);
		}
		else{
			this.recommendActor.setName(tr("recommend"));
		}
		
		if(this.servicesActor == null) {
			createServicesActor();
			rootActor.addCommandTile(servicesActor, x++, y, 1, 1);
		}
		else{
			this.servicesActor.setName(tr("services"));
		}
 
		// The banner has empty labels, so unlike the other tiles it has no rename branch; it
		// rotates through the "mini_banners" showcase.
		if(this.smallBannerActor == null) {
			this.smallBannerActor = new RotatableLabelImageActor(
					RalmevelApp.getInstance().getAppSkin(), "", "", "");
			smallBannerActor.createListByShowCase("mini_banners");
			this.smallBannerActor.setSubstrate(new TextureRegionDrawable(getRegion("interface", "img_screen")));
			this.smallBannerActor.setFrameHighlight(true);
			rootActor.addCommandTile(this.smallBannerActor, 0, 1, 3, 1);
		}
		
		if (youtubeActor == null) {
            youtubeActor =
                 ShowCaseActorCreator.createGenresScreenByCategoryActor(
							"on-demand:tv",
							"Youtube",
							"Youtube",
							getRegion("interface", "uslugi"),
							"disabled",
							null);

			rootActor.addCommandTile(youtubeActor, x++, y, 1, 1);
		}
		else{
			this.youtubeActor.setName("Youtube");
		}
		
		RalmevelApp.getInstance().startContinuousRendering( rootActor );
		RalmevelApp.getShareDataManager();
		
	}

	/**
	 * Only creates and wires the services tile; callers place it, createActors in row 1 and
	 * createActorsShowcase right of the server tiles. Its click shows ServerShowcaseScreen first
	 * and then sets the "cloud.products" label on it.
	 */
	private void createServicesActor(){
		this.servicesActor = new LabelImageActor(
				RalmevelApp.getInstance().getAppSkin(),
				tr("services"),
				null,
				null);
		servicesActor.setTriggerable(true);
		servicesActor.setFrameHighlight(true);
		servicesActor.setSubstrate(new TextureRegionDrawable(getRegion("interface", "uslugi")));
		servicesActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
			@Override
			public void onTriggered(BaseActor sender) {
				AbstractScreen.getKernel().showScreen(ServerShowcaseScreen.class, true);
				AbstractScreen.getKernel().getScreen(ServerShowcaseScreen.class).setShowcaseLabel("cloud.products");
				getStatusBar().addToHeader(tr("services"));
			}
		});
	}

	private void init(){
		RalmevelApp app = RalmevelApp.getInstance ();
		
		RalmevelStage stage = getRalmevelStage();
		
		initShowcaseForBackground("promo_background_slider", 10, 3);
		
        String resultShowcaseName = getWindowShowcaseName();

        showcase = RalmevelApp.getDataManager().getShowcasesList().getShowcase (resultShowcaseName);
        // A missing showcase passes null as banner info.
        initImageForBackgroudByBannerInfo( showcase != null ? showcase.banner : null, 10, 3);
        

        rootActor = new BaseShowcasesGroup (
                showcase,
                app.getAppSkin (),
                app.getMinTileCount (),
                getMainScreenSize()
        );
       
		rootActor.updateZIndex ();
        stage.setMainRootGroup (rootActor);
        
        // make root group as root children
        createActorsShowcase(savedShowCaseTiles);

        // savedShowCaseTiles is still null here, so the call above adds no services tile; the grid
        // is then filled by this request or, with no such showcase, by createActors.
        requestShowCaseActorsByShowCaseName( resultShowcaseName);
    }

	@Override
	public void update(Observable o, Object arg) {
		// Locale changes drop the saved tiles on the render thread, where handleResponse also
		// reads them, so the next tile answer rebuilds the grid with new labels.
		if(o == LocalizationFacade.defaultLocalizationFacade()) {
			
			GdxUtils.postRunnable(new Runnable(){

				@Override
				public void run() {
					savedShowCaseTiles = null;
				}
				
			});
			
		}
		if (ApiFacade.isSender (o)) {
			final NotificationMessage msg = (NotificationMessage) arg;
			// Only queries tagged with this screen are handled; answers to other queries are
			// ignored.
			if (msg.query.tag == this) {
				if (msg.successful) {
					// Success goes to the render thread because it rebuilds actors; failures are
					// only logged, on the notifying thread.
					GdxUtils.postRunnable (new Runnable () {
						@Override
						public void run () {
							handleResponse (msg);
						}
					});
				} else {
					handleError (msg);
				}
			}
		}
	}

	@Override
	public void hide () {
		super.hide ();
		
		// The group is reset and hidden but kept; show reuses it and asks for tiles again.
		if ( rootActor != null ){
			rootActor.clearResource();
			rootActor.moveToStartPosition();
			rootActor.hide();
		}

		// Every pending API request is cancelled, not only this screen's, so a tile answer still
		// in flight is lost; show sends a new one.
		ApiFacade.api ().cancelAllRequest ();
		RalmevelApp.getInstance().stopContinuousRendering( rootActor );
	}

	private static String getWindowShowcaseName(){
		if( Gdx.graphics.getWidth() > Gdx.graphics.getHeight() ){
			return WindowShowcaseNamePortait;
		}
		return WindowShowcaseNamePortait;
	}

	@Override
	public void show () {
		super.show();
		if (rootActor != null)
			requestShowCaseActorsByShowCaseName( getWindowShowcaseName() );
		RalmevelApp.getInstance().startContinuousRendering( rootActor );
	}

	/**
	 * With no such showcase the fixed layout is built at once; otherwise a retry-enabled request
	 * tagged with this screen is sent, and its answer comes back through update.
	 */
	private void requestShowCaseActorsByShowCaseName(String showCaseName){
		Showcase.ShowcaseList showcaseList = RalmevelApp.getDataManager().getShowcasesList ();

		Showcase  currentShowCase = showcaseList.getShowcase( showCaseName );
		if( currentShowCase == null ) {
			createActors();
		}
		else {
			final Query.QueryBuilder query = ApiQuery.getShowCaseTiles (currentShowCase.id);
			query.tag( this ).allowRetry( true );
			ApiFacade.api().lighthouseRequest(query, Banner.BannerCollection.class);
		}
	}
	
	private void handleResponse (NotificationMessage msg) {
		switch (msg.query.id) {
			// Only answers with query id 4353 are handled; any other id falls to the empty
			// default.
			case 4353: {
				
				Banner.BannerCollection showCaseTiles = (Banner.BannerCollection)msg.response;
				// An empty or missing list falls back to the fixed layout and leaves
				// savedShowCaseTiles as it was.
				if (showCaseTiles.collection == null || showCaseTiles.collection.size() == 0) {
					createActors();
				}else{
					
					Banner.BannerList tiles = showCaseTiles.collection;
					// skip rebuilding when the tiles did not change
					if ( ottActor != null && savedShowCaseTiles != null ){
						Banner.BannerList savedTiles = savedShowCaseTiles.collection; 
						if (tiles.equals(savedTiles)){
							break;
						}
					}
					
					createActorsShowcase(showCaseTiles);
					savedShowCaseTiles = showCaseTiles;
				}
				break;
			}
			default: {
			}
		}
	}

	private void createActorsShowcase(Banner.BannerCollection showCaseTiles){
		// Every child is removed, including tiles made by createActors, so those are dropped and
		// rebuilt by a later createActors. The back button is created only once and kept across
		// rebuilds.
		rootActor.clearChildren();
		settingsActor = null;
		favoritesActor = null;
		searchActor = null;
		moviesActor = null;
		seriesActor = null;
		showActor = null;
		cartoonsActor = null;
		tvActor = null;
		tvChannels = null;
		newActor = null;
		recommendActor = null;
		servicesActor = null;
		smallBannerActor = null;
		youtubeActor = null;
		reminderActor = null;

		if ( backButton == null ){
			backButton = MenuFactory.createBackButton(RalmevelApp.getInstance().getAppSkin());
			backButton.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
				
				@Override
				public void onMenuActorClicked(MenuActor a) {
					performBackButton();
				}
			});
			rootActor.setBackButton(backButton);
		}
		// Home tile and server tiles come from ShowCaseActorCreator; with null tiles no services
		// tile is added.
		ottActor = ShowCaseActorCreator.createActorsShowcase(rootActor, showCaseTiles, null);
		if (showCaseTiles != null) {
			// the services tile goes into the grid, right of the showcase's tiles
			if (servicesActor == null) createServicesActor();
			int right = 0;
			// The right edge is the largest x + width: tiles at x 0 width 3 and x 3 width 2 give
			// 5, so services lands at (5,0).
			for (Banner tile : showCaseTiles.collection) right = Math.max(right, tile.getX() + tile.getWidth());
			rootActor.addCommandTile(servicesActor, right, 0, 1, 1);
		}
	}

	private void handleError (NotificationMessage msg) {
		// Failures without an error object are dropped silently.
		if ( msg.error != null ){
			GdxUtils.error(LOG_TAG, "error", msg.error);
		}
	}

	@Override
	public void onDataVersionChanged() {
		RalmevelApp.getDataManagerUpdater().setListener(this);
		RalmevelApp.getDataManagerUpdater().prepareShowcases();
	}

	@Override
	public void onDataManagerUpdated() {
		// Clearing the saved list makes handleResponse rebuild the grid even when the new tile
		// list equals the old one.
		requestShowCaseActorsByShowCaseName(getWindowShowcaseName());
		savedShowCaseTiles = null;
	}

}
