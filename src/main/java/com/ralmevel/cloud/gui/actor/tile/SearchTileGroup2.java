/*
 * Shows search results as tiles through PlacementTileGroup. This class supplies item filtering and
 * tile creation, and the inherited reset and loadNext restart the listing. setSearchParameters
 * rebuilds the genre filter tiles, copies the VOD and YouTube switches from the parameters, then
 * resets and requests the first page. prepareItems keeps only the movies of currentGenreID and can
 * move favorites first, and the creator drops YouTube or channel items according to the switches.
 * A tap on a genre tile toggles currentGenreID, then resets and reloads later through
 * GdxUtils.postRunnable.
 */
package com.ralmevel.cloud.gui.actor.tile;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Category;
import com.galleza.ralmevel.api.entity.Genre;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.query.SearchParameters;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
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
import java.util.List;

import ua.com.integer.dde.res.screen.AbstractScreen;

/**
 * Version of {@link SearchTileGroup} built on the {@link PlacementTileGroup}
 * tile group.
 */
public class SearchTileGroup2 extends PlacementTileGroup<Movie, BaseActor> {
    /**
     * Null until setSearchParameters runs; after that it is never null, because null input is
     * replaced by defaults.
     */
    private SearchParameters mSearchParams;

    private boolean showOnlyVOD = false;
    private boolean showYoutubeChannel = true;
    private boolean useFavoritesForSorting = false;
    /**
     * Result of the last addGenresTiles call; it is only assigned when the parameters ask for the
     * genre switcher.
     */
    private boolean useGengresTiles = false;

    /**
     * -1 means no genre filter; otherwise prepareItems keeps only the movies of this genre.
     */
    private long currentGenreID = -1;

    private final ParentControlManager pcManager = RalmevelApp.parent();
    private final FavoriteManager favorites = RalmevelApp.favorites();
    /**
     * The genre tiles that addGenresTiles created, kept so that clearGenresTiles removes and
     * disposes exactly those.
     */
    private final SnapshotArray<FilterItemActor> genreActors = new SnapshotArray<FilterItemActor>(FilterItemActor.class);

    public SearchTileGroup2(Skin appSkin, int commandBoxTileCount, Size mainScreenSize) {
        super(appSkin, TileBaseGroupStyle.class, commandBoxTileCount, mainScreenSize);
        setupDefaultNothingFoundLabel();
        // creator is an instance field, and field initializers run before the constructor body
        // after super, so it is non-null here.
        setCreator(creator);
    }

    protected SearchTileGroup2(Skin skin, Class<? extends TileBaseGroupStyle> skinClazz,
            float ppu) {
        super(skin, skinClazz, ppu);
        setupDefaultNothingFoundLabel();
        setCreator(creator);
    }

    /**
     * Set current search parameters.
     * 
     * @param parameters {@link SearchParameters}
     */
    public void setSearchParameters(SearchParameters parameters) {
        mSearchParams = parameters == null ? new SearchParameters() : parameters;

        // Old genre tiles are removed first so repeated calls do not stack filter tiles; new ones
        // start at column 1, row 0.
        clearGenresTiles();
        if (mSearchParams.showGenresSwitcher)
            useGengresTiles = addGenresTiles(this, 1, 0);
        setShowOnlyVOD(mSearchParams.getShowOnlyVOD());
        setShowYoutubeChannel(mSearchParams.getShowYoutubeChannel());

        getCommandTileBox(); // ensure commandbox exist
        bringBackButtonToFront();
        // reset runs before loadNext, so the first page of the new parameters is requested on a
        // freshly reset group.
        reset();
        loadNext();
    }

    /**
     * Marks as checked only the filter tile whose id equals currentGenreID, and unchecks the rest.
     */
    private void updateCheckIconOnGenres() {
        final SnapshotArray<Actor> children = getChildren();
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
     * Clear, dispose and forget about all active tiles in genre commandbox -
     * done before new genre tiles are added.
     */
    protected void clearGenresTiles() {
        // begin gives a stable array for the loop, and end releases it before the list is emptied.
        FilterItemActor[] actors = genreActors.begin();
        if (actors != null) {
            for (int i = 0; i < genreActors.size; i++) {
                FilterItemActor actor = actors[i];
                removeCommandTile(actor);
                actor.dispose();
            }
        }
        genreActors.end();
        genreActors.clear();
        // commandBox is dropped here, and setSearchParameters calls getCommandTileBox after this.
        commandBox = null;
    }

    /**
     * Returns false, adding no tiles, when there are no categories or the current category id is
     * not in the list. In vertical layout tiles wrap at maxHorizontalTileCount columns; for
     * example, with 4 columns from column 1, four genres go to (1,0), (2,0), (3,0) and (0,1). In
     * horizontal layout the width is unbounded, so all stay on one row.
     */
    private boolean addGenresTiles(AbstractCommandTileGroup localRoot, int ox, int oy) {
        Category.CategoriesList categoriesList = RalmevelApp.getDataManager().getCategories();
        if (categoriesList != null && categoriesList.size() != 0) {
            int indexOfCategory = categoriesList.getIndexById(mSearchParams.getCategory());
            // No category (the "new" tile, or init() before setParameters): no genre tiles.
            if (indexOfCategory < 0) return false;
            Category.CategoryFullInfo category = categoriesList.get(indexOfCategory);
            int x = ox;
            int y = oy;
            int width = Integer.MAX_VALUE;
            if (verticalDirection)
                width = maxHorizontalTileCount;
            for (Genre g : category.genres) {
                final String localizedTitle = LF.trgenres(g.title, g.title);
                final FilterItemActor genreActor = new FilterItemActor(localizedTitle, GenresDrawableMapper.instance.iconForGenre(g), skin, g.id);
                genreActor.setCheckedIcon(AbstractScreen.getRegion("interface", "little6_new"));
                genreActor.setOnTriggeredListener(genreActorTriggeredAction);
                genreActors.add(genreActor);
                localRoot.addCommandTile(genreActor, x, y, 1, 1);
                x++;
                if (x >= width) {
                    y++;
                    x = 0;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected List<Movie> prepareItems(List<Movie> items) {
        List<Movie> sortedList = new ArrayList<Movie>();

        int iter = 0;
        // A Genre holding only the id is used as a probe for contains, so a match depends on
        // Genre's equals.
        Genre searchGenre = new Genre();
        searchGenre.id = currentGenreID;
        for (Movie channel : items) {
            if (currentGenreID == -1 || channel.genres.contains(searchGenre)) {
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
        return sortedList;
    }

    /**
     * Returning null skips the item: YouTube items when showYoutubeChannel is false, and channels
     * when showOnlyVOD is true.
     */
    private final TileCreator<Movie, BaseActor> creator = new TileCreator<Movie, BaseActor>() {

        @Override
        public BaseActor createTileForItem(PageableTileGroup<Movie, BaseActor> src,
                Movie channel,
                int ox, int oy, float timeOffSet) {
            boolean checkPC = false;
            if (checkPC && (channel.isChannel() ? RalmevelApp.parent().isChannelBlocked(channel.id)
                    : RalmevelApp.parent().isContentBlocked(channel)))
                return null;
            if (channel.isYoutube() && !showYoutubeChannel)
                return null;

            if (channel.isChannel() && showOnlyVOD)
                return null;

            return CommonTileCreator.createTileFromMovieInfo(getSkin(), channel, timeOffSet,
                    checkPC, getFontStorage());
        }

    };


    private ITriggerable.TriggerListener<BaseActor> genreActorTriggeredAction =
            new ITriggerable.TriggerListener<BaseActor>() {
                @Override
                public void onTriggered(BaseActor sender) {
                    final FilterItemActor actor = (FilterItemActor) sender;

                    // Tapping the active genre clears the filter, and another genre replaces it;
                    // for example, tapping 7 twice gives 7, then -1.
                    currentGenreID = currentGenreID == actor.getFilteredEntityKindID() ? -1 : actor
                            .getFilteredEntityKindID();
                    // The reset and reload are deferred with GdxUtils.postRunnable; the check
                    // marks are refreshed after currentGenreID already holds its new value.
                    GdxUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            loadNext();
                            moveCommandActorsToFront();
                            updateCheckIconOnGenres();
                        }
                    });
                }
            };

    public long getCurrentGenreID() {
        return currentGenreID;
    }

    public boolean isShowOnlyVOD() {
        return showOnlyVOD;
    }

    /**
     * Provide if we show Youtube channels.
     * 
     * @param showYoutube true to show Youtube channels.
     */
    public void setShowYoutubeChannel(boolean showYoutube) {
        // Overwritten from the parameters on every setSearchParameters call.
        this.showYoutubeChannel = showYoutube;
    }

    public boolean isShowYoutubeChannel() {
        return showYoutubeChannel;
    }

    public boolean isUseFavoritesForSorting() {
        return useFavoritesForSorting;
    }

    public void setUseFavoritesForSorting(boolean useFavoritesForSorting) {
        this.useFavoritesForSorting = useFavoritesForSorting;
    }

    /**
     * Also overwritten from the parameters on every setSearchParameters call.
     */
    public void setShowOnlyVOD(boolean showOnlyVOD) {
        this.showOnlyVOD = showOnlyVOD;
    }

}
