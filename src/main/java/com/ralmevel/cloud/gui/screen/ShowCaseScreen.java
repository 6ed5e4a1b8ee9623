/*
 * Shows one named showcase as a grid of tile actors fetched from the API, and redraws it when the
 * server returns a different tile list. The screen registers as an API observer when built and
 * unregisters on dispose. setShowCaseName must be called before init, which looks up the showcase,
 * builds the root group, draws any tiles kept from an earlier reply and sends a tile request
 * tagged with this screen. Replies move to the render thread and go to handleResponse or
 * handleError; show repeats the request.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Banner;
import com.galleza.ralmevel.api.query.Query;
import com.ralmevel.cloud.Config;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.tile.BaseShowcasesGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.quadtree.Showcase;
import com.ralmevel.cloud.gui.stage.RalmevelStage;
import com.ralmevel.cloud.gui.utils.Size;

import java.util.Observable;
import java.util.Observer;

public class ShowCaseScreen extends BaseScreen implements Observer {
    private static final String LOG_TAG = ShowCaseScreen.class.getSimpleName();

    private BaseShowcasesGroup rootActor;
    private Showcase showcase;

    /**
     * Last non-empty tile collection drawn; each reply is compared with it so an identical list
     * does not rebuild the actors.
     */
    private Banner.BannerCollection savedShowCaseTiles;

    private MenuActor backButton;
    private String showCaseName = null;

    private Size mainScreenSize;

    public ShowCaseScreen(){
        ApiFacade.api().register(this);
    }

    @Override
    public void dispose() {
        ApiFacade.api().unregister( this );
        super.dispose();
    }

    public void init() {
        RalmevelApp app = RalmevelApp.getInstance();
        final RalmevelStage stage = getRalmevelStage();

        // Needs showCaseName set first; an unknown or null name leaves showcase null, which skips
        // the split and the background below.
        showcase = RalmevelApp.getDataManager().getShowcasesList().getShowcase(showCaseName);
        if( showcase != null )
        showcase.split(Config.MIN_TILE_COUNT, 8);

        if( showcase != null ){
            initImageForBackgroudByBannerInfo(showcase.banner, 10.0f, 3.0f);
            setBackGroundType(BackGroundType.BACK_GROUND_TYPE_ROTATE);
            PrepareBackbround();
        }


        rootActor = new BaseShowcasesGroup(showcase, app.getAppSkin(), app.getMinTileCount(), getMainScreenSize());
        rootActor.updateZIndex();
        stage.setMainRootGroup(rootActor);

        // Kept tiles are drawn before the request so they appear at once; on the first init the
        // saved collection is still null.
        createActorsShowcase(savedShowCaseTiles);
        requestShowCaseActorsByShowCaseName(this.showCaseName);
    }

    @Override
    public void update(Observable observable, Object data) {

        final NotificationMessage message = (NotificationMessage) data;
        // Matched by identity against the tag set in requestShowCaseActorsByShowCaseName, so
        // replies tagged for other observers are ignored.
        if( message.query.tag == this ) {
            // Replies touch actors, so they are handled on the render thread.
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if( message.successful )
                        handleResponse(message);
                    else
                        handleError( message );
                }
            });
        }
    }

    public void hide() {
        super.hide();
        if( rootActor != null ) {
            rootActor.clearResource();
            rootActor.moveToStartPosition();
            rootActor.hide();
        }

        // Cancels every pending API request, not only this screen's tile query.
        ApiFacade.api().cancelAllRequest();
    }

    public void show() {
        super.show();
        // rootActor is set only by init, so a show before init sends no request.
        if( rootActor != null ) {
            requestShowCaseActorsByShowCaseName(showCaseName);
        }
    }

    private void requestShowCaseActorsByShowCaseName(String showCaseName){

        Showcase.ShowcaseList showcases = RalmevelApp.getDataManager().getShowcasesList();
        // Looked up again by name; a null result sends nothing and keeps the tiles already shown.
        Showcase showcase = showcases.getShowcase( showCaseName );
        if( showcase != null ) {
			Query.QueryBuilder query = ApiQuery.getShowCaseTiles( showcase.id );

			query.tag(this);
			ApiFacade.api().lighthouseRequest(query, Banner.BannerCollection.class);
        }


    }

    private void handleResponse(NotificationMessage msg) {

        // Only query id 4353 is acted on; replies with any other id fall through with no effect.
        switch (msg.query.id ) {
            // showcase tiles query
            case 4353:
                Banner.BannerCollection showCaseTiles = (Banner.BannerCollection) msg.response;
                // An empty or missing collection is ignored, so a blank reply never clears the
                // tiles already shown.
                if( showCaseTiles.collection != null && showCaseTiles.collection.size() != 0 ) {
                    Banner.BannerList tempREf = showCaseTiles.collection;
                    // Rebuilds only when the list differs by equals from the saved one; for
                    // example, a second identical reply after show leaves the actors untouched.
                    if ((savedShowCaseTiles == null || !tempREf.equals(savedShowCaseTiles.collection))) {
                        createActorsShowcase(showCaseTiles);
                        savedShowCaseTiles = showCaseTiles;
                    }
                }
                break;
        }
    }

    private void createActorsShowcase(Banner.BannerCollection showCaseTiles){
        // All children are removed before rebuilding. The back button is created and set as
        // highlight, start highlight and back button only on the first call, and is reused after
        // that.
        rootActor.clearChildren();

        if( backButton == null ) {
            backButton = MenuFactory.createBackButton(RalmevelApp.getInstance().getAppSkin());
            backButton.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
			
			@Override
			public void onMenuActorClicked(MenuActor actor) {
				performBackButton();				
			}
		});
            rootActor.setHighlightActor(backButton);
            rootActor.setStartHighlightActor(backButton);
            rootActor.setBackButton(backButton);
        }

        ShowCaseActorCreator.createActorsShowcase(rootActor, showCaseTiles, null);
    }

    private void handleError(NotificationMessage msg) {
        // A failure with no error object is dropped; otherwise its message is logged, or "Unknown
        // error" when the message is null.
        if( msg.error != null ) {
            GdxUtils.error(LOG_TAG, msg.error.getMessage() == null
                    ? "Unknown error"
                    : msg.error.getMessage());
        }
    }

	public void setShowCaseName(String targetShowCaseName) {
		this.showCaseName = targetShowCaseName;
	}

}
