/*
 * Holds one typed rating value. RatingsList finds the first rating of a given type and formats it,
 * or falls back to 0 or "-/-" when that type is absent. Equality compares type only, and the
 * receiver's type must be non-null.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;

public class Rating {

    public static final String TYPE_IMDB = "imdb";
    public static final String TYPE_KINOPOISK = "kinopoisk";
    public static final String TYPE_AGE = "age_rating";
    public String type;
    public float avg_value;

    public Rating() {
    }

    public Rating(String ratingType, float value) {
        type = ratingType;
        avg_value = value;
    }

    public static class RatingsList extends ArrayList<Rating> {
        /**
         * The value is truncated, so 16.0 gives 16 and 12.9 gives 12.
         */
        public int getAgeRating() {
            for (Rating rating : this) {
                if (TYPE_AGE.equals(rating.type)) {
                    return (int) rating.avg_value;
                }
            }
            return 0;
        }

        /**
         * String.valueOf gives text such as "7.5"; the Kinopoisk text below uses "%.1f" with the
         * default locale instead, so 8.04 gives "8.0" or "8,0".
         */
        public String getImdbRating() {
            for (Rating rating : this) {
                if (TYPE_IMDB.equals(rating.type)) {
                    return String.valueOf(rating.avg_value);
                }
            }
            return "-/-";
        }

        public float getKinopoiskRatingFloat() {
            for (Rating rating : this) {
                if (TYPE_KINOPOISK.equals(rating.type)) {
                    return rating.avg_value;
                }
            }
            return 0;
        }

        public String getKinopoiskRating() {
            for (Rating rating : this) {
                if (TYPE_KINOPOISK.equals(rating.type)) {
                    return String.format("%.1f", rating.avg_value);
                }
            }
            return "-/-";
        }
    }

    @Override
    public boolean equals(Object ratingObj) {
        if (ratingObj instanceof Rating && type.equals(((Rating) ratingObj).type)) {
            return true;
        }
        return false;
    }

}
