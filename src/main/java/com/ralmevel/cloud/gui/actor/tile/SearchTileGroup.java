/*
 * Keeps a grid of movie tiles filled from paged server queries. setSearchParameters resets the
 * layout cursor and asks for the first page, update takes each API notification and hands it to
 * handleResponse later through GdxUtils.postRunnable, and handleResponse adds the returned movies
 * and places them with fill. The cursor fields x and y are shared by resetSearch, fill and
 * needLoadedRegion, so each page continues where the last one ended, and the visible area is
 * compared with the cursor to decide whether another page is needed. A tag object made fresh for
 * each search lets responses from an earlier search be dropped. mIsLoading stops onLoad from
 * asking again while a page is pending. Genre filter tiles, when enabled, toggle a genre id that
 * restarts the search.
 */
package com.ralmevel.cloud.gui.actor.tile;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Category;
import com.galleza.ralmevel.api.entity.Genre;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.SearchResult;
import com.galleza.ralmevel.api.query.Query;
import com.galleza.ralmevel.api.query.SearchParameters;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.TileActor;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.channels.ChannelActor;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.actor.genres.FilterItemActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.screen.CommonTileCreator;
import com.ralmevel.cloud.gui.utils.GenresDrawableMapper;
import com.ralmevel.cloud.gui.utils.Size;
import com.ralmevel.cloud.managers.FavoriteManager;
import com.ralmevel.cloud.managers.parent.ParentControlManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ua.com.integer.dde.res.screen.AbstractScreen;

/**
 * Tile group that observes API notifications, requests movies page by page
 * and lays them out as tiles, loading more when the visible area reaches the
 * end of the already placed tiles.
 * <p/>
 * By default the group creates {@link com.ralmevel.cloud.gui.actor.TileActor} objects
 * inside, but that can be replaced with any other actors.
 */
public class SearchTileGroup extends CommandTileGroup implements Observer {

    /**
     * Page size: with offset n the request starts at index n * 32, so the third page (offset 2)
     * starts at 64.
     */
    protected static final int RESULT_PER_REQUEST = 32;
    /**
     * When true, tiles fill rows left to right and wrap after maxHorizontalTileCount columns; when
     * false, they fill columns and wrap after maxVerticalRows rows.
     */
    private boolean verticalDirection = true;
    private int maxVerticalRows = 4;
    private int maxHorizontalTileCount = 4;
    private SearchParameters mSearchParams;
    /**
     * True from the moment a page is requested until handleResponse handles its answer; onLoad
     * requests nothing while it is set.
     */
    protected boolean mIsLoading;

    /**
     * When set, genre tiles are added to this group instead of to this one.
     */
    private AbstractCommandTileGroup rootForFilter;
    /**
     * Grid cell where the next movie tile goes; fill advances it and resetSearch puts it back at
     * the start cell.
     */
    private int x;
    private int y;
    /**
     * Number of pages received for the current search; it gives the start index of the next
     * request.
     */
    protected int offset;
    /**
     * Cleared when a response brings an empty or missing collection, which stops onLoad until
     * resetSearch sets it again.
     */
    protected boolean hasNext = true;
    /**
     * Start cell used by resetSearch when no genre tiles were added; set through setStartPos.
     */
    private int startY = 0;
    private int startX = 0;
    /**
     * Row that a full column wraps back to in horizontal layout when there are no genre tiles.
     */
    private int minY = 0;

    private boolean showOnlyVOD = false;
    private boolean showYoutubeChannel = true;
    private boolean useFavoritesForSorting = false;
    /**
     * Every movie received for the current search, including ones fill later skips; its size
     * decides whether the nothing-found label shows.
     */
    protected final List<Movie> movies = new ArrayList<Movie>();
    /**
     * True once genre tiles were actually added; the movie layout then starts at cell (0, 1)
     * instead of the configured start cell.
     */
    private boolean useGengresTiles = false;
    private final ParentControlManager pcManager = RalmevelApp.parent();

    private final LabelImageActor nothingFoundLabel;

    public SearchTileGroup(Skin appSkin, int commandBoxTileCount, Size mainScreenSize) {
        super(appSkin, TileBaseGroupStyle.class, commandBoxTileCount, mainScreenSize);

        // Registers as an observer so that update receives API notifications; internalDispose
        // unregisters.
        ApiFacade.api().register(this);
        nothingFoundLabel = new LabelImageActor(skin, tr("nothing_found_title"), tr("nothing_found_text"), null);
        // The nothing-found label sits in command tile space at column 0, row 1, three cells wide,
        // and stays hidden until a search ends with no movies.
        addCommandTile(nothingFoundLabel, 0, 1, 3, 1);
        nothingFoundLabel.setVisible(false);
    }

    /**
     * Provide if we show all or only VOD content.
     *
     * @param onlyVOD true to show only VOD.
     */
    public void setShowOnlyVOD(boolean onlyVOD) {
        this.showOnlyVOD = onlyVOD;
    }

    /**
     * Provide if we show Youtube channels.
     *
     * @param showYoutube true to show Youtube channels.
     */
    public void setShowYoutubeChannel(boolean showYoutube) {
        this.showYoutubeChannel = showYoutube;
    }

    @Override
    public void internalDispose() {
        // With the parameters gone, any later loadBackground sends nothing, and unregistering
        // stops further notifications from reaching update.
        mSearchParams = null;
        ApiFacade.api().unregister(this);
        super.internalDispose();
    }

    /**
     * Set current search parameters.
     *
     * @param parameters {@link SearchParameters}
     */
    public void setSearchParameters(SearchParameters parameters) {
        // Null input is replaced by default parameters, so mSearchParams is non-null after this
        // call.
        mSearchParams = parameters == null ? new SearchParameters() : parameters;
        if (mSearchParams.showGenresSwitcher) {
            // The result records whether any genre tiles were added, which changes the start cell
            // that resetSearch uses; the flag is only assigned when the switcher is requested.
            useGengresTiles = addGenresTiles(rootForFilter != null ? rootForFilter : this, 1, 0);
        }

        getCommandTileBox();
        // resetSearch must come before onLoad: it clears the old tiles and makes a new tag, so
        // answers for the old parameters are ignored and the first page starts at offset 0.
        resetSearch();
        onLoad();
    }

    /**
     * Identity token attached to every request of the current search; handleResponse compares it
     * by reference, so replacing it drops all pending answers.
     */
    private Object tag = new Object();

    /**
     * Puts the group back in its state before the first page: a new tag, offset 0, the old movie
     * tiles removed and the cursor at its start cell.
     */
    private void resetSearch() {
        tag = new Object();
        offset = 0;
        hasNext = true;

        Clear();
        if (useGengresTiles) {
            x = 0;
            y = 1;
        } else {
            x = startX;
            y = startY;
        }

        // A start cell past the wrap limit moves once to the start of the next row or column; for
        // example, startX 5 with 4 columns becomes x 0 and y startY + 1.
        if (verticalDirection) {
            if (x >= maxHorizontalTileCount) {
                x = 0;
                y++;
            }
        } else {
            if (y >= maxVerticalRows) {
                y = !useGengresTiles ? minY : 1;
                x++;
            }
        }
        // Cleared so that the next onLoad can request a page even if a request from the previous
        // search is still unanswered.
        mIsLoading = false;
    }

    /**
     * Invoke this method every time when content layer is going to be shown or the same.
     * Starts loading the next page if nothing is loading now and more data can be loaded.
     */
    public void onLoad() {
        if (!mIsLoading && hasMoreResult()) {
            loadBackground();
        }
    }

    /**
     * Calculate based on camera visible area and current number of used tiles
     * the area which need to be filled and invoke #onLoad if needed.
     *
     * @param rectangle visible area
     */
    public void needLoadedRegion(Rectangle rectangle) {
        // Wide screens compare the right edge of the visible area with the column one before the
        // cursor; other screens compare y + height with the row one before it. For example, x 10,
        // ppu 100 and interval 10 give limit 990, so a right edge at 1000 loads the next page.
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            float cameraX = rectangle.x + rectangle.width;
            float limitX = (x - 1) * (getPpu() + getInterval());
            if (cameraX >= limitX)
                onLoad();
        } else {
            float cameraY = rectangle.y + rectangle.height;
            float limitY = (y - 1) * (getPpu() + getInterval());
            if (cameraY >= limitY)
                onLoad();
        }
    }

    @Override
    public void setCullingArea(Rectangle cullingArea) {
        super.setCullingArea(cullingArea);
        needLoadedRegion(cullingArea);
    }

    /**
     * Load the next page from the server, can be overridden.
     */
    protected void loadBackground() {
        // Nothing is requested before setSearchParameters or after internalDispose, while
        // mSearchParams is null.
        if (mSearchParams != null) {
            final Query.QueryBuilder query;
            mIsLoading = true;

            // A selected genre replaces the category query; both forms ask for RESULT_PER_REQUEST
            // items starting at offset * RESULT_PER_REQUEST.
            if (currentGenreID != -1) {
                query = ApiQuery.getCollectionByGenreForShowcase(currentGenreID, mSearchParams.getFinalSortString(),
                        (offset * RESULT_PER_REQUEST), RESULT_PER_REQUEST);
            } else {
                query = ApiQuery.getCollectionByCategoryForShowcase(mSearchParams.getCategory(),
                        mSearchParams.getFinalSortString(),
                        mSearchParams.getView(),
                        (offset * RESULT_PER_REQUEST), RESULT_PER_REQUEST);
            }

            // The tag lets handleResponse match the answer to this search and this group.
            query.ttl(1).tag(tag);
            ApiFacade.api().lighthouseRequest(query, SearchResult.class);
        }
    }

    private boolean hasMoreResult() {
        return hasNext;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void setRootForFilter(AbstractCommandTileGroup rootForFilter) {
        this.rootForFilter = rootForFilter;
    }

    public AbstractCommandTileGroup getRootForFilter() {
        return rootForFilter;
    }

    protected void handleResponse(NotificationMessage msg) {
        // Reference comparison: answers tagged for an earlier search, or for another group, are
        // dropped without changing any state.
        if (msg.tag == tag) {
            switch (msg.query.id) {
                case 4123:
                    // reset loading mask from this request
                    mIsLoading = false;
                    SearchResult t = (SearchResult) msg.response;
                    // an empty page means there is nothing more to load
                    hasNext = (t.collection != null && t.collection.size() > 0);
                    // The label shows only when this page is empty and no movie arrived before;
                    // for example, an empty first page gives hasNext false with movies still
                    // empty.
                    showNoResultPopup(!hasNext && movies.size() == 0);
                    // offset still advances for an empty page; hasNext is false by then, so it is
                    // not used again until resetSearch sets it back to 0.
                    offset++;
                    if (t.collection != null) {
                        movies.addAll(t.collection);
                        // movies keeps every item received, while fill places only those that pass
                        // the genre and content switches.
                        fill(t.collection);
                    }
                    moveCommandActorsToFront();

                    // If the new tiles still do not reach the visible edge, the next page is
                    // requested at once, so a large screen fills over several responses without
                    // scrolling.
                    if (getCullingArea() != null) {
                        needLoadedRegion(getCullingArea());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Looks up the region rc_<name> in the interface atlas and returns null if the lookup throws.
     */
    private TextureRegion getIconByGenresName(String name) {
        TextureRegion res = null;
        try {
            String resName = "rc_" + name;
            res = AbstractScreen.getRegion("interface", resName);
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * Adds one filter tile per genre of the current category to root's command area, starting at
     * (x, y), and returns true only when the categories list is non-empty. The column moves right
     * per tile and wraps once it passes the genre count, so starting at column 1 all genres stay
     * on one row; for example, three genres go to columns 1, 2 and 3.
     */
    private boolean addGenresTiles(AbstractCommandTileGroup root, int x, int y) {
        Category.CategoriesList categoriesList = RalmevelApp.getDataManager().getCategories();
        if (categoriesList != null && categoriesList.size() != 0) {
            int indexOfCategory = categoriesList.getIndexById(mSearchParams.getCategory());
            Category.CategoryFullInfo category = categoriesList.get(indexOfCategory);
            int valueX = x;
            int valueY = y;
            FilterItemActor genreActorSelected = null;
            final int FIELD_WIDTH = category.genres.size();
            for (Genre g : category.genres) {
                String genreTitle = LF.trgenres(g.title, g.title);
                final FilterItemActor genreActor = new FilterItemActor(genreTitle, GenresDrawableMapper.instance.iconForGenre(g), skin, g.id);
                genreActor.setCheckedIcon(AbstractScreen.getRegion("interface", "little6_new"));
                // All genre tiles share one listener, which toggles currentGenreID and restarts
                // the search.
                genreActor.setOnTriggeredListener(genreActorTriggeredAction);
                root.addCommandTile(genreActor, valueX, valueY, 1, 1);
                valueX++;
                if (valueX > FIELD_WIDTH) {
                    valueY++;
                    valueX = 0;
                }
                if (genreActorSelected == null) {
                    genreActorSelected = genreActor;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Marks as checked only the filter tile whose id equals currentGenreID, and unchecks the
     * others.
     */
    private void updateCheckIconOnGenres() {
        final SnapshotArray<Actor> children = getChildren();
        // begin and end on the SnapshotArray give a stable array to loop over even if the children
        // change meanwhile.
        final Actor[] actors = children.begin();
        for (int i = 0, n = getChildren().size; i < n; i++) {
            final Actor child = actors[i];
            if (child instanceof FilterItemActor) {
                FilterItemActor genreActor = (FilterItemActor) child;
                genreActor.setChecked(genreActor.getFilteredEntityKindID() == currentGenreID);
            }
        }
        children.end();
    }

    /**
     * Id of the genre filter in effect, or -1 for none; it picks the query in loadBackground and
     * the filter in fill.
     */
    private long currentGenreID = -1;
    private ITriggerable.TriggerListener<BaseActor> genreActorTriggeredAction =
            new ITriggerable.TriggerListener<BaseActor>() {
                @Override
                public void onTriggered(BaseActor sender) {
                    final FilterItemActor actor = (FilterItemActor) sender;

                    // Tapping the selected genre again clears the filter, and tapping another
                    // switches to it; for example, tapping genre 7 twice gives 7, then -1.
                    currentGenreID = currentGenreID == actor.getFilteredEntityKindID() ? -1 : actor.getFilteredEntityKindID();
                    // Old tiles go at once, while the reset and reload are deferred with
                    // GdxUtils.postRunnable.
                    Clear();
                    GdxUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // resetSearch must come before loadBackground so the request carries
                            // the new tag and starts at offset 0.
                            resetSearch();
                            loadBackground();
                            moveCommandActorsToFront();
                            updateCheckIconOnGenres();
                        }
                    });
                }
            };

    /**
     * Removes only ChannelActor and TileActor children, both as command tiles and as actors, so
     * genre tiles and the nothing-found label stay; it also empties movies.
     */
    private void Clear() {
        final SnapshotArray<Actor> children = getChildren();
        final Actor[] actors = children.begin();
        for (int i = 0, n = getChildren().size; i < n; i++) {
            final Actor child = actors[i];
            if (child instanceof ChannelActor) {
                ChannelActor actor = (ChannelActor) child;
                removeCommandTile(actor);
                removeActor(child);
            } else if (child instanceof TileActor) {
                TileActor actor = (TileActor) child;
                removeCommandTile(actor);
                removeActor(child);
            }
        }
        children.end();
        movies.clear();
    }


    protected void showNoResultPopup(boolean show) {
        nothingFoundLabel.setVisible(show);
    }

    protected void fill(Collection<Movie> newmovies) {
        // Grows by 0.01 for each placed tile and goes to the tile creator, so the fourth placed
        // tile gets 0.03.
        float timeOffSet = 0f;
        final FavoriteManager favorites = RalmevelApp.favorites();
        List<Movie> sortedList = new ArrayList<Movie>();
        List<Movie> moviesList = new ArrayList<Movie>(newmovies);
        int iter = 0;
        boolean checkPC = false;
        // A Genre holding only the id is used as a probe for contains, so whether a movie matches
        // depends on Genre's equals.
        Genre searchGenre = new Genre();
        searchGenre.id = currentGenreID;
        for (Movie channel : moviesList) {
            if (currentGenreID == -1 || channel.genres.contains(searchGenre)) {
                // With favorites sorting on, favorites are inserted at the front in arrival order
                // and the rest appended; for example, A, F1, B, F2 becomes F1, F2, A, B.
                if (useFavoritesForSorting) {
                    if (favorites.isFavorite(channel.id)) {
                        sortedList.add(iter, channel);
                        iter++;
                    } else {
                        sortedList.add(channel);
                    }
                } else {
                    sortedList.add(channel);
                }
            }
        }
        for (Movie channel : sortedList) {
            if (checkPC && (channel.isChannel() ? RalmevelApp.parent().isChannelBlocked(channel.id) : RalmevelApp.parent().isContentBlocked(channel)))
                continue;
            // YouTube items are skipped unless showYoutubeChannel is set, and channels are skipped
            // in VOD-only mode; a skipped item does not move the cursor.
            if (channel.isYoutube() && !showYoutubeChannel)
                continue;
            if (channel.isChannel() && showOnlyVOD)
                continue;
            // The creator gets the cursor cell; a null result leaves the cursor and the time
            // offset unchanged.
            final BaseActor actorToAdd = CommonTileCreator.createTileByMoveInfo(this, channel, x, y, 1, 1, timeOffSet, checkPC);
            if (actorToAdd == null)
                continue;
            timeOffSet += 0.01f;
            // The wrap matches resetSearch: with 4 columns, a tile placed at (3, 2) moves the
            // cursor to (0, 3). In horizontal layout a full column wraps back to row 1 with genre
            // tiles, or to minY without them.
            if (verticalDirection) {
                x++;
                if (x >= maxHorizontalTileCount) {
                    x = 0;
                    y++;
                }
            } else {
                y++;
                if (y >= maxVerticalRows) {
                    y = useGengresTiles ? 1 : minY;
                    x++;
                }
            }
        }
        GdxUtils.requestRendering();
    }

    @Override
    public void update(Observable o, Object arg) {
        final NotificationMessage msg = (NotificationMessage) arg;
        if (msg.successful) {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    handleResponse(msg);
                }
            });
        }
    }

    /**
     * Takes effect at the next resetSearch, which runs on setSearchParameters or on a genre
     * change.
     */
    public void setStartPos(int xPos, int yPos) {
        startY = yPos;
        startX = xPos;
    }

    @Override
    protected void handleMoving(int keycode) {
        // Pressing up while the highlighted tile is on row y - 1, the row above the cursor row,
        // asks for the next page before the base class moves the highlight.
        if (highlightActor != null && keycode == Input.Keys.UP && highlightActor._tileY == (y - 1)) {
            onLoad();
        }
        super.handleMoving(keycode);
    }

    public boolean isVerticalDirection() {
        return verticalDirection;
    }

    public void setVerticalDirection(boolean verticalDirection) {
        this.verticalDirection = verticalDirection;
    }

    public int getMaxVerticalRows() {
        return maxVerticalRows;
    }

    public void setMaxVerticalRows(int maxVerticalRows) {
        this.maxVerticalRows = maxVerticalRows;
    }

    public int getMaxHorizontalTileCount() {
        return maxHorizontalTileCount;
    }

    public void setMaxHorizontalTileCount(int maxHorizontalTileCount) {
        this.maxHorizontalTileCount = maxHorizontalTileCount;
    }

    public int getMinY() {
        return minY;
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }
}
