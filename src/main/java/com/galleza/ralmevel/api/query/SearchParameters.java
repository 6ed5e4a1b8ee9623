/*
 * Holds the user's search filters and turns them into a query string for either a video-on-demand
 * or a programme-guide search, picked by isVOD. getQueryString feeds the stored values into a
 * fresh SearchVODBuilder or SearchEpgBuilder on each call. Those builders drop the unset markers,
 * so only the filters the caller set reach the query. Changing the mode through setIsVod clears
 * the filters, because the default sort differs between the two modes.
 */
package com.galleza.ralmevel.api.query;

public class SearchParameters {

    /**
     * Marker for an unset numeric filter; it is negative, so the builders' greater-than-zero
     * checks leave it out of the query.
     */
    public final long VALUE_UNDEFINED = -1;

    private SearchVODBuilder.SORT_TYPE mSortType;
    /**
     * Sort order used only for the programme-guide query; mSortType serves the VOD query.
     */
    private SearchEpgBuilder.SORT_TYPE mSortEsterType;
    private String mSearchString;
    private SearchVODBuilder.DEFINITION_TYPE mDefinitionType;
    private long mYear;
    /**
     * Not touched by resetSearchParameters; it stays 0 until set, and
     * SearchEpgBuilder.setStartTime skips 0.
     */
    private long mDateStart;

    private long mCategory; //category_id
    private long[] mGenres; // id жанров
    private long[] mCountries;

    public boolean showOnlyVOD;

    private boolean showYoutubeChannel = true;
    public boolean showGenresSwitcher = true;

    /**
     * When not null, overrides mSortType as the VOD sort value; resetSearchParameters leaves it as
     * it is.
     */
    public String sortString = null;

    public boolean isVOD = true;

    private String view;

    public SearchParameters() {
        resetSearchParameters();
    }

    /**
     * The field initialiser sets isVOD to true first; it is overwritten here before the reset, so
     * the reset picks the default sort for the requested mode.
     */
    public SearchParameters(boolean is_vod) {
        this.isVOD = is_vod;
        resetSearchParameters();
    }

    public void setShowGenresSwitcher(boolean showGenresSwitcher) {
        this.showGenresSwitcher = showGenresSwitcher;
    }

    /**
     * Leaves sortString, mDateStart, view and the display flags untouched; only the filters and
     * the two sort enums return to their defaults.
     */
    public void resetSearchParameters() {
        mCategory = VALUE_UNDEFINED;
        mGenres = null;
        mCountries = null;
        mYear = VALUE_UNDEFINED;
        if (isVOD) {
            mSortType = SearchVODBuilder.SORT_TYPE.NEW;
        } else {
            mSortType = SearchVODBuilder.SORT_TYPE.TITLE;
        }
        mSortEsterType = SearchEpgBuilder.SORT_TYPE.START;
        mDefinitionType = SearchVODBuilder.DEFINITION_TYPE.UNDEFINED;
        mSearchString = "";
    }

    public void setIsVod(boolean isVod) {
        // Resets only on an actual mode change, so setting the same mode again keeps the current
        // filters.
        if (isVOD != isVod) {
            isVOD = isVod;
            resetSearchParameters();
        }
    }

    /**
     * Query string according to search parameters
     */
    public String getQueryString() {
        String queryString;
        if (isVOD) {
            SearchVODBuilder builder = new SearchVODBuilder();

            // mSortType is used while no sortString is set. Category and definition go only into
            // the VOD query.
            queryString = builder.setCategory(mCategory)
                    .setGenres(mGenres)
                    .setCountry(mCountries)
                    .setYear(mYear)
                    .setSortString(sortString != null ? sortString : SearchVODBuilder.sortStringBySortType(mSortType))
                    .setDefinition(mDefinitionType)
                    .setSearchText(mSearchString)
                    .build();

        } else {
            // Category and definition are not passed here, and only this branch sends the start
            // date.
            SearchEpgBuilder builder = new SearchEpgBuilder();

            queryString = builder.setSearchText(mSearchString)
                    .setCountry(mCountries)
                    .setGenres(mGenres)
                    .setYear(mYear)
                    .setSortType(mSortEsterType)
                    .setStartTime(mDateStart)
                    .build();
        }
        return queryString;
    }

    public long getCategory() {
        return mCategory;
    }

    public void setCategory(long aCategory) {
        mCategory = aCategory;
    }

    public long[] getGenres() {
        return mGenres;
    }

    public void setGenres(long... aGenres) {
        // The array reference is stored as passed, so later changes the caller makes to that array
        // show up in the next query.
        mGenres = aGenres;
    }

    public long getCountry() {
        // Returns only the first country, or VALUE_UNDEFINED when the array is null or empty.
        return mCountries != null && mCountries.length > 0 ? mCountries[0] : VALUE_UNDEFINED;
    }

    public long[] getCountries() {
        return mCountries;
    }

    public void setCountries(long... countries) {
        mCountries = countries;
    }

    public long getYear() {
        return mYear;
    }

    public void setYear(long aYear) {
        mYear = aYear;
    }

    public SearchVODBuilder.SORT_TYPE getSortType() {
        return mSortType;
    }

    public void setSortType(SearchVODBuilder.SORT_TYPE aSortType) {
        mSortType = aSortType;
    }

    public SearchVODBuilder.DEFINITION_TYPE getDefinitionType() {
        return mDefinitionType;
    }

    public void setDefinitionType(SearchVODBuilder.DEFINITION_TYPE aDefinitionType) {
        mDefinitionType = aDefinitionType;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String mSearchString) {
        this.mSearchString = mSearchString;
    }

    public SearchEpgBuilder.SORT_TYPE getmSortEsterType() {
        return mSortEsterType;
    }

    public void setSortEsterType(SearchEpgBuilder.SORT_TYPE sort_type) {
        this.mSortEsterType = sort_type;
    }

    public void setDateStart(long dateStart) {
        this.mDateStart = dateStart;
    }

    public void setShowOnlyVOD(boolean _showOnlyVOD) {
        showOnlyVOD = _showOnlyVOD;
    }

    public boolean getShowOnlyVOD() {
        return showOnlyVOD;
    }

    public boolean getShowYoutubeChannel() {
        return showYoutubeChannel;
    }

    public void setShowYoutubeChannel(boolean showYoutubeChannel) {
        this.showYoutubeChannel = showYoutubeChannel;
    }

    public String getFinalSortString() {
        // Gives the same sort value that getQueryString sends in VOD mode.
        return sortString != null ? sortString : SearchVODBuilder.sortStringBySortType(mSortType);
    }

    public void setSortString(String _sortString) {
        sortString = _sortString;
    }
    public String getSortString() {
        return sortString;
    }

    public void setView(String view) { this.view = view; }
    public String getView() { return this.view; }
}
