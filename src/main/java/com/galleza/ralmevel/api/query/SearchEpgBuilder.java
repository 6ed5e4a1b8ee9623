/*
 * Accumulates URL query parameters for a programme-guide search through chained setters. Each
 * setter appends an encoded key=value pair and returns this builder, and build() then yields the
 * joined string. Setters skip their parameter when the value is empty, null or not positive, so
 * only the filters that were given appear, in call order.
 */
package com.galleza.ralmevel.api.query;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

public class SearchEpgBuilder {

    /**
     * Created lazily by the first urlParam call; every entry in it ends with '&'.
     */
    protected StringBuilder urlParam;

    public enum SORT_TYPE {
        START, TITLE
    }

    //text – search text query
    public SearchEpgBuilder setSearchText(String searchText) {
        if (!StringUtils.isEmpty(searchText)) {
            return urlParam("text", searchText);
        } else {
            return this;
        }
    }

    public SearchEpgBuilder urlParam(String key, String value) {
        if (urlParam == null) {
            urlParam = new StringBuilder();
        }
        try {
            // Only the value is URL-encoded with UTF-8, so a space becomes '+' and a comma '%2C';
            // the key is written as given.
            urlParam.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
        } catch (UnsupportedEncodingException e) {

        }
        return this;
    }

    //	sort – parameter for sorting types:
//                  start_dt – sort by start time (default)
//	                title – sort by title
    public SearchEpgBuilder setSortType(final SORT_TYPE type) {
        SearchEpgBuilder searchEpgBuilder = this;
        // START maps to start_dt and TITLE to title; in both cases the builder returned is this
        // same one.
        switch (type) {
            case START:
                searchEpgBuilder = urlParam("sort", "start_dt");
                break;
            case TITLE:
                searchEpgBuilder = urlParam("sort", "title");
                break;

            default:
                break;
        }
        return searchEpgBuilder;
    }

    //category_id – program category id, enum type: integer
    public SearchEpgBuilder setCategory(long category) {
        // Zero and negative ids, such as the -1 that SearchParameters uses for an unset value, add
        // nothing.
        if (category > 0) {
            return urlParam("category_id", String.valueOf(category));
        } else {
            return this;
        }
    }

    public SearchEpgBuilder setStartTime(long date) {
        // Zero, the value of a start date that was never set, is skipped.
        if (date > 0) {
            return urlParam("start_from", String.valueOf(date));
        } else {
            return this;
        }
    }

    //genre_id – program genre id, enum type: integer
    public SearchEpgBuilder setGenres(long... genres) {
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

    //country_id – id of country of origin, enum type: integer
    public SearchEpgBuilder setCountry(long... countries) {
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

    //year– program release year (integer) or period of years (integer-integer) , enum type: integer
    public SearchEpgBuilder setYear(long year) {
        if (year > 0) {
            return urlParam("year", String.valueOf(year));
        } else {
            return this;
        }
    }

    /**
     * Joins the positive ids with commas and drops the rest, e.g. {3, 0, 7} gives "3,7," which is
     * trimmed to "3,7". If none is positive the result is empty and the callers add no parameter.
     */
    protected String getEnum(long... params) {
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

    public String build() {
        if (urlParam.length() != 0) {
            // Removes the trailing '&' left by the last urlParam call, e.g.
            // "text=news&sort=title&" becomes "text=news&sort=title".
            urlParam.delete(urlParam.length() - 1, urlParam.length());
            return urlParam.toString();
        } else {
            return "";
        }
    }
}
