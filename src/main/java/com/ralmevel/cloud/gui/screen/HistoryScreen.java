/*
 * Shows the user's history as a paged tile grid with movie and live-TV filter items. The adapter
 * asks for one page of history records and collects their asset ids. It fetches the assets missing
 * from its MovieCache with a second request, then hands the page's new movies, narrowed by the
 * selected filter, to onFinish. Fields inside the adapter carry state between the two responses
 * and across pages, and shownIds holds every id listed since the last reset. Each show resets the
 * grid and loads from the first page, and each resize re-applies the layout.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.History;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.SearchResult;
import com.badlogic.gdx.Gdx;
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
import com.ralmevel.cloud.utils.CollectionMapperUtils;
import com.ralmevel.cloud.utils.MovieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HistoryScreen extends BaseScreen {
    private static final String LOG_TAG = HistoryScreen.class.getSimpleName();

    /**
     * Entity ids given to the two filter items; finishWithFilter compares getCurrentFilterEntityID
     * against them to pick MOVIE_FILTER or CHANNEL_FILTER.
     */
    private static final long VALUE_MOVIE_FILTER = 0l;
    private static final long VALUE_LIVE_TV_FILTER = 1l;

    private FilteredPlacementGroup rootGroup;
    private MenuActor backActor;
    private static CollectionMapperUtils.Filter<Movie> MOVIE_FILTER = new CollectionMapperUtils.Filter<Movie>() {
        @Override
        public boolean filter(Movie value) {
            return value.isMovie();
        }
    };
    private static CollectionMapperUtils.Filter<Movie> CHANNEL_FILTER = new CollectionMapperUtils.Filter<Movie>() {
        @Override
        public boolean filter(Movie value) {
            return value.isChannel();
        }
    };


    public HistoryScreen() {
        super();
        init();

        initShowcaseForBackground("promo_background_slider", 10, 3);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Portrait when width is less than height; both branches set the same start position, minimum
     * y and limits from getMinTileCount, and differ only in the vertical direction flag.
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

    private void init() {
        final RalmevelApp app = RalmevelApp.getInstance();

        final RalmevelStage stage = getRalmevelStage();


        rootGroup = new FilteredPlacementGroup(RalmevelApp.getInstance().getAppSkin(), app.getMinTileCount(), getMainScreenSize());
        rootGroup.setupDefaultNothingFoundLabel();
        updatePos();

        stage.setMainRootGroup(rootGroup);
        rootGroup.setHideBackButtonWhenMoving(false);

        // adapter is an instance field initializer, which Java runs before the constructor body,
        // so it is already set when init is called from the constructor.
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


        FilterItemActor onlyMoviesFilterActor = new FilterItemActor("", RalmevelApp.getInstance().getRegion("interface", "movie"), rootGroup.getSkin(), VALUE_MOVIE_FILTER);
        onlyMoviesFilterActor.setCheckedIcon(RalmevelApp.getInstance().getRegion("interface", "little6_new"));
        onlyMoviesFilterActor.setText(LF.trg("movies"));
        rootGroup.addFilterItem(onlyMoviesFilterActor, 1, 0);

        FilterItemActor onlyChanelFilterActor = new FilterItemActor("", RalmevelApp.getInstance().getRegion("interface", "kanali"), rootGroup.getSkin(), VALUE_LIVE_TV_FILTER);
        onlyChanelFilterActor.setCheckedIcon(RalmevelApp.getInstance().getRegion("interface", "little6_new"));
        onlyChanelFilterActor.setText(LF.trg("livetv"));
        rootGroup.addFilterItem(onlyChanelFilterActor, 2, 0);


        rootGroup.setBackButton(backActor);
        rootGroup.setStartHighlightActor(backActor);
        rootGroup.updateZIndex();
    }

    @Override
    public void show() {
        super.show();

        if (rootGroup != null) {
            // From the first page again: what was played meanwhile shows.
            rootGroup.reset();
            rootGroup.loadNext();
        }
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Re-runs updatePos so the orientation check follows the new size, guarded in case
        // rootGroup is not yet built.
        if (rootGroup != null) {
            updatePos();
        }
    }

    @Override
    public boolean onBackButton() {
        return super.onBackButton();
    }

    /**
     * Pageable adapter built with 50; the page size that arrives in startLoading is stored so
     * handleResponse can tell a full page from the last one.
     */
    private PageableTileGroupAdapter<Movie> adapter = new PageableTileGroupAdapter<Movie>(50) {

        private final MovieCache cache = new MovieCache();
        // hasNext, lastAssetIds and lastNewAssetIds are set by the history response and reused
        // when the assets response for the same page arrives.
        private boolean hasNext = false;
        private List<Long> lastAssetIds;
        private final List<Long> lastNewAssetIds = new ArrayList<Long>();
        private final Set<Long> shownIds = new HashSet<Long>();
        private int itemPerRequest;

        @Override
        public void reset() {
            // Clearing shownIds makes the next first page count every id as new again.
            super.reset();
            shownIds.clear();
        }

        @Override
        protected boolean startLoading(int offset, int itemPerRequest) {
            // offset counts pages, so the record offset is offset times page size; e.g. offset 2
            // with 50 per request asks for records 100 to 149.
            lighthouseRequest(ApiQuery.getHistoryRecords(offset * itemPerRequest, itemPerRequest)
                    .timeout(37500));
            this.itemPerRequest = itemPerRequest;
            return true;
        }

        private void postUpdateCullingArea() {
            // Culling is updated through a posted runnable rather than directly from the response
            // handler.
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    rootGroup.updateCullingArea();
                }
            });
        }

        @Override
        protected void handleResponse(NotificationMessage msg) {
            switch (msg.query.id) {
                // history records response
                case 4135: {
                    final History.HistoryResult result = (History.HistoryResult) msg.response;
                    if (result.collection != null && result.collection.size() > 0) {
                        // A full page means more may follow: 50 records for 50 requested sets
                        // hasNext, while 37 clears it and ends paging.
                        hasNext = result.collection.size() == itemPerRequest;

                        lastAssetIds = result.collection.getAssetIds();
                        lastNewAssetIds.clear();
                        // newUniqItems fills lastNewAssetIds from this page's ids against
                        // shownIds, and the result is added to shownIds so later pages are checked
                        // against everything listed since reset.
                        CollectionMapperUtils.newUniqItems(shownIds, lastAssetIds, lastNewAssetIds);
                        shownIds.addAll(lastNewAssetIds);
                        // Only ids missing from the cache are requested; when all are cached the
                        // page finishes at once without a second request.
                        final Collection<Long> requestAssetIds = cache.nonCachedOrderedAssetsC(lastAssetIds);

                        if (requestAssetIds.size() > 0) {
                            lighthouseRequest(ApiQuery.getAssets(null, requestAssetIds));
                        } else {
                            finishWithFilter(cache.getAssets(lastNewAssetIds, new ArrayList<Movie>(lastNewAssetIds
                                    .size())), hasNext);
                            postUpdateCullingArea();
                        }
                    } else {
                        // A null or empty page ends paging with no movies.
                        lastAssetIds = null;
                        finishWithFilter(null, false);
                    }
                } break;
                // assets response
                case 4376: {
                    final SearchResult result = (SearchResult) msg.response;
                    // Stores the fetched assets in the cache, then builds the page from
                    // lastNewAssetIds and the hasNext kept from the history response.
                    cache.setupCollection(result.collection);
                    finishWithFilter(cache
                            .getAssets(lastNewAssetIds, new ArrayList<Movie>(lastNewAssetIds.size())), hasNext);
                    postUpdateCullingArea();
                } break;
            }
        }

        private void finishWithFilter(List<Movie> movies, boolean hasNext) {

            long filterValue = rootGroup.getCurrentFilterEntityID();

            // A filter id matching neither constant leaves f null.
            CollectionMapperUtils.Filter<Movie> f = null;
            if (filterValue == VALUE_LIVE_TV_FILTER) {
                f = CHANNEL_FILTER;
            } else if (filterValue == VALUE_MOVIE_FILTER) {
                f = MOVIE_FILTER;
            }

            List<Movie> filtered = CollectionMapperUtils.filter(movies, f);

            onFinish(filtered, hasNext);
        }
    };

}
