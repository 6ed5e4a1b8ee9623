/*
 * Runs a movie search screen in which a text input tile sits in a paged tile grid. Every change to
 * the text builds new search parameters, and the grid's adapter uses them to request pages of
 * results. The adapter's startLoading turns a page offset into a search query and hands it to
 * lighthouseRequest. Its handleResponse passes the returned movies back through onFinish and says
 * whether more pages may follow. Construction runs init, which must create rootGroup before
 * createActors adds the input tile to it.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.SearchResult;
import com.galleza.ralmevel.api.query.Query;
import com.galleza.ralmevel.api.query.SearchParameters;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.tile.SearchTileGroup2;
import com.ralmevel.cloud.gui.actor.tile.ShowCardDefaults;
import com.ralmevel.cloud.gui.actor.tile.adapters.PageableTileGroupAdapter;
import com.ralmevel.cloud.gui.keyboard.IKeyboardManager;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class SearchScreen extends BaseScreen {

    private InputActor searchActor;
    private MenuActor backActor;
    private static final String LOG_TAG = "MovieScreen";


    private SearchTileGroup2 rootGroup;
    /**
     * Null until the first startSearch; while it is null the adapter refuses to load anything.
     */
    private SearchParameters searchParams;

    /**
     * Supplies pages of movies to the grid, with adult titles filtered out in init. Requests go
     * out through startLoading and results come back through handleResponse.
     */
    private PageableTileGroupAdapter<Movie> adapter = new PageableTileGroupAdapter<Movie>(50) {

        // Page size of the latest request, kept so handleResponse can tell whether a full page
        // came back.
        private int itemPerRequest;
        @Override
        protected boolean startLoading(int offset, int itemPerRequest) {
            this.itemPerRequest = itemPerRequest;
            SearchParameters params =
            	searchParams;
            // Before any text has been entered there is nothing to search, so returning false
            // reports that no load was started.
            if (params == null) {
                return false;
            }
            // offset counts pages, so it is scaled by the page size to get the number of items to
            // skip: offset 2 with 50 items per request skips 100.
            Query.QueryBuilder query = ApiQuery.search(params, itemPerRequest, offset * itemPerRequest);
            query.ttl(1).responseClass(SearchResult.class);
            lighthouseRequest(query);

            return true;
        }

        @Override
        protected void handleResponse(NotificationMessage msg) {
            // Only responses whose query id is 4123 are handled; any other id is ignored and
            // onFinish is not called.
            switch (msg.query.id) {
                case 4123:
                    SearchResult result = (SearchResult) msg.response;
                    if ((result.collection != null) && (result.collection.size() > 0)) {
                        // A full page means more may follow: with 50 requested, 50 returned passes
                        // true, while 37 returned passes false and ends paging.
                        onFinish(result.collection, (result.collection.size() == itemPerRequest));
                    } else {
                    	// A null or empty collection ends loading with no items and no further
                    	// pages.
                    	onFinish(null, (false));
                    }

                    break;
            }
        }
    };


    public SearchScreen() {
        super();
        init();
        initShowcaseForBackground("promo_background_slider", 10, 3);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Builds the search tile and puts it in the grid at (1, 0), spanning 3 by 1. The null check
     * makes repeat calls from show do nothing.
     */
    private void createActors() {
        if (searchActor == null) {
            RalmevelApp app = RalmevelApp.getInstance();
            RalmevelStage stage = getRalmevelStage();
            stage.setMoveGroupForInputActor(true);

            searchActor = new InputActor(app.getAppSkin(), tr("search"), "", "");
            searchActor.addImage(RalmevelApp.getInstance().getDrawableRegion("interface", "search"));
            searchActor.setInputActorListener(inputActorListener);

            searchActor.setEnterType(IKeyboardManager.EnterType.SEARCH);

            // Each next, previous and done navigation just closes the input and reports the action
            // as handled.
            searchActor.setActorActions(new BaseActor.ActorActions() {
                @Override
                public boolean onNextAction(BaseActor sender) {
                	searchActor.deactivate();
                    return true;
                }

                @Override
                public boolean onNextDoneAction(BaseActor sender) {
                    searchActor.deactivate();
                    return true;
                }

                @Override
                public boolean onPrevAction(BaseActor sender) {
                	searchActor.deactivate();
                    return true;
                }

                @Override
                public boolean onDoneAction(BaseActor sender) {
                    searchActor.deactivate();
                    return true;
                }
            });

            // Passes each typed character to the field's default listener first so the text still
            // updates, then closes the input when Enter produces a newline.
            searchActor.setForceTextFieldListener(new InputListener() {
                @Override
                public boolean keyTyped(InputEvent event, char character) {
                    InputListener defaultInputListener = searchActor.getDefaultInputListener();
                    defaultInputListener.keyTyped(event, character);
                    if (character == '\n') {
                        searchActor.deactivate();
                    }
                    return true;
                }
            });

            rootGroup.addActor(searchActor, 1, 0, 3, 1);
        }
    }

    /**
     * Starts a fresh search on every text change, not only on submit.
     */
    private InputActor.InputActorListener inputActorListener = new InputActor.InputActorListener() {
        @Override
        public void onTextChanged(InputActor sender, String text) {
            startSearch(text);
        }
    };

    /**
     * The order matters: rootGroup is laid out, made the stage root and given the adapter before
     * the back button is attached. createActors comes last because it adds to rootGroup.
     */
    private void init() {
        RalmevelApp app = RalmevelApp.getInstance();
        RalmevelStage stage = getRalmevelStage();

        rootGroup = new SearchTileGroup2(app.getAppSkin(), app.getMinTileCount(), getMainScreenSize());

        updatePos();
        stage.setMainRootGroup(rootGroup);

        rootGroup.setHideBackButtonWhenMoving(false);
        adapter.addFilter(RalmevelApp.getInstance().getHideAdultMovieFilter());
        rootGroup.setAdapter(adapter);
        rootGroup.setListener(ShowCardDefaults.def);

        rootGroup.reset();

        backActor = MenuFactory.createBackButton(app.getAppSkin());

        backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                performBackButton();
            }
        });

        rootGroup.setBackButton(backActor);
        rootGroup.setStartHighlightActor(backActor);
        rootGroup.updateZIndex();

        createActors();
    }

    /**
     * Portrait (width smaller than height) lays tiles out vertically and landscape lays them out
     * horizontally; the start position, minimum row and tile limits are the same in both.
     */
    private void updatePos() {
        if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
            rootGroup.setStartPos(0, 1);
            rootGroup.setMinY(1);
            rootGroup.setVerticalDirection(true);
            rootGroup.setMaxVerticalRows(RalmevelApp.getInstance().getMinTileCount());
            rootGroup.setMaxHorizontalTileCount(RalmevelApp.getInstance().getMinTileCount());
        } else {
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
        // createActors adds to rootGroup, so it is skipped until init has created the group.
        if (rootGroup != null) {
            createActors();
        }
    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Replaces the current parameters with a new set built from the query, with the genre switcher
     * off, and passes them to rootGroup. The adapter reads searchParams on its next load.
     */
    public void startSearch(String query) {
        SearchParameters param = new SearchParameters();
        param.setShowGenresSwitcher(false);
        param.setSearchString(query);
        searchParams = param;
        rootGroup.setSearchParameters(param);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Applies the orientation layout again, so rotating the device switches the tile
        // direction.
        if (rootGroup != null) {
            updatePos();
        }
    }

    @Override
    public boolean onBackButton() {
        return super.onBackButton();
    }
}
