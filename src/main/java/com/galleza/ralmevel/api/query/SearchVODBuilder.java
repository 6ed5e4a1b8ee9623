/*
 * Builds the query string for a video-on-demand search through chained setters that each append an
 * encoded key=value pair and return this builder. Numeric and list filters are skipped when they
 * are not positive or empty, while sort, definition and episode values are written as mapped.
 * build() joins everything in call order without the trailing separator. Each setter appends, so
 * calling one twice, or calling both setSort and setSortString, yields the key twice.
 */
package com.galleza.ralmevel.api.query;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

public class SearchVODBuilder {

    public enum DEFINITION_TYPE {
        UNDEFINED, SD, HD, THREE_D
    }

    public enum SORT_TYPE {
        POPULARITY_RATING, KINOPOISK_RATING, IMDB_RATING, NEW, TITLE
    }

    /**
     * Null until the first urlParam call creates it; each entry ends with '&'.
     */
    private StringBuilder urlParam;

    /**
     * Keeps only positive ids, comma-joined: {5, -1, 12} becomes "5,12". When none is positive it
     * returns an empty string, which the callers treat as no filter.
     */
    private static String getEnum(long... params) {
        String result = "";
        for (final long param : params) {
            if (param > 0) {
                result += param + ",";
            }
        }
        if (result.lastIndexOf(',') != -1) {
            result = result.substring(0, result.lastIndexOf(','));
        }
        return result;
    }

    //category_id – program category id, enum type: integer
    public SearchVODBuilder setCategory(long category) {
        // Starts empty, so a category of zero or below leaves value empty and adds nothing.
        String value = "";
        if (category > 0) {
            value = String.valueOf(category);
        }
        if (!StringUtils.isEmpty(value)) {
            return urlParam("category_id", value);
        } else {
            return this;
        }
    }

    //            genre_id – program genre id, enum type: integer
    public SearchVODBuilder setGenres(long... genres) {
        // A null array and an array with no positive id both leave the query unchanged.
        if (genres != null) {
            String value = getEnum(genres);

            if (!StringUtils.isEmpty(value)) {
                return urlParam("genre_id", value);
            } else {
                return this;
            }
        } else {
            return this;
        }

    }

    //            country_id – id of country of origin, enum type: integer
    public SearchVODBuilder setCountry(long... countries) {
        if (countries != null) {
            String value = getEnum(countries);
            if (!StringUtils.isEmpty(value)) {
                return urlParam("country_id", value);
            } else {
                return this;
            }
        } else {
            return this;
        }

    }

    //            year– program release year (integer) or period of years (integer-integer) , enum type: integer
    public SearchVODBuilder setYear(long year) {
        if (year > 0) {
            return urlParam("year", String.valueOf(year));
        } else {
            return this;
        }
    }
    public SearchVODBuilder setYear(long fromYear, long toYear) {
        // Both bounds go through getEnum, so 2000 and 2010 give "2000,2010", sent encoded as
        // 2000%2C2010. A non-positive bound is dropped, leaving just the other year, and two
        // non-positive bounds add nothing.
        String value = getEnum(fromYear, toYear);
        if (!StringUtils.isEmpty(value)) {
            return urlParam("year", value);
        } else {
            return this;
        }
    }

    public SearchVODBuilder setSortString(String sortString) {
        // The string is sent as given, with no check against the SORT_TYPE names; null adds
        // nothing.
        if (sortString != null) {
            return urlParam("sort", sortString);
        } else {
            return this;
        }
    }

//                  sort – sorting parameter (sort by popularity_rating is default):
//                  popularity_rating – popularity rating
//                  kinopoisk_rating – Kinopoisk rating
//                  imdb_rating – IMDB rating
//                  new – date added
//                  title – A-Z sort
    public SearchVODBuilder setSort(final SORT_TYPE sortType) {
        return urlParam("sort", sortStringBySortType(sortType));
    }

    /**
     * Maps each SORT_TYPE to its wire name; every current constant has a case, so the default
     * throw only fires for a constant added without one.
     */
    public static String sortStringBySortType (final SORT_TYPE sortType) {
        String sortString = "";
        switch (sortType) {
            case POPULARITY_RATING: {
                sortString = "popularity_rating";
                break;
            }
            case KINOPOISK_RATING: {
                sortString = "kinopoisk_rating";
                break;
            }
            case IMDB_RATING: {
                sortString = "imdb_rating";
                break;
            }
            case NEW: {
                sortString = "new";
                break;
            }
            case TITLE: {
                sortString = "title";
                break;
            }

            default:
                throw new IllegalArgumentException("unknown sortType");
        }
        return sortString;
    }

//                  definition – video quality filter parameter:
//                  1 – SD video
//                  2 – 720p HD and higher
//                  3 – 3D movies
    //            definition – video quality filter parameter (all kind of videos is default)
    public SearchVODBuilder setDefinition(final DEFINITION_TYPE definition_type) {
        SearchVODBuilder result = this;
        // SD, HD and THREE_D map to 1, 2 and 3; UNDEFINED returns this builder with no definition
        // entry.
        switch (definition_type) {
            case SD: {
                result = urlParam("definition", "1");
                break;
            }
            case HD: {
                result = urlParam("definition", "2");
                break;
            }
            case THREE_D: {
                result = urlParam("definition", "3");
                break;
            }
            case UNDEFINED: {
                //nothing to do here
                break;
            }

            default:
                throw new IllegalArgumentException("unknown definition_type");
        }
        return result;
    }

    public SearchVODBuilder setSearchText(String searchText) {
        if (!StringUtils.isEmpty(searchText)) {
            return urlParam("text", searchText);
        } else {
            return this;
        }
    }

    public SearchVODBuilder setIsEpisode(boolean isEpisode) {
        // Unlike the other setters it always adds an entry, writing 0 for false rather than
        // leaving the key out.
        return urlParam("is_episode", isEpisode ? "1" : "0");
    }

    public SearchVODBuilder urlParam(String key, String value) {
        if (urlParam == null) {
            urlParam = new StringBuilder();
        }
        try {
            // Keys go in raw and values are UTF-8 URL-encoded, so "star wars" is sent as
            // star+wars.
            urlParam.append(key).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
        } catch (UnsupportedEncodingException e) {
        }
        return this;
    }

    public String build() {
        if (urlParam.length() != 0) {
            // Drops the final '&': "year=2010&sort=new&" becomes "year=2010&sort=new".
            urlParam.delete(urlParam.length() - 1, urlParam.length());
            return urlParam.toString();
        } else {
            return "";
        }
    }
}
