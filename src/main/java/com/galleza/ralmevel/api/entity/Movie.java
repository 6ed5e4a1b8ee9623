/*
 * Extends Asset with film details (year, country, credited persons, ratings and series seasons)
 * and turns them into display text. Persons are filtered by role and joined into comma-separated
 * names, and the rating getters delegate to the RatingsList. getNoteInfo combines year, country
 * and the inherited genre string into one line. MovieList adds lookup by id, while Movies,
 * Favorites and Related hold such a list with result and version fields.
 */
package com.galleza.ralmevel.api.entity;

import com.galleza.ralmevel.api.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Movie extends Asset {

    public static final String DIRECTOR = "director";
    public static final String ACTOR = "actor";

    public int year;
    public String country;
    public Person[] persons;
    public int duration;
    /**
     * Starts as an empty list, but the Tile constructor replaces it with tile.asset_ratings, which
     * may be null; getAgeRating allows null, while the IMDb and Kinopoisk getters call ratings
     * directly and need it to be non-null.
     */
    public Rating.RatingsList ratings = new Rating.RatingsList();
    public boolean available;

    public List<Seasons> tv_series_seasons;
    public long[] package_id;

    /**
     * getTranslate builds this from title and description on its first call and reuses it
     * afterwards, so later changes to title or description do not show up in it.
     */
    private Translate __defaultTranslate;

    public String getPersonsString(String role, String lang) {
        return TextUtils.join(", ", getPersons(role, lang).toArray());
    }

    /**
     * Collects "first_name second_name" for each person whose role equals the given one, in array
     * order; role must be non-null, lang is not used, and a null persons array gives an empty
     * list.
     */
    public List<String> getPersons(String role, String lang) {
        List<String> persons = new ArrayList<String>();
        if (this.persons != null)
            for (Person person : this.persons)
                if (role.equals(person.role)) {
                    String personString = person.first_name + " " + person.second_name;
                    persons.add(personString);
                }
        return persons;
    }

    public class Seasons {
        public long index;
        public long[] episodes;
    }

    public static class MovieList extends ArrayList<Movie> {

        /**
         * Scans the list and returns the first movie with the given id, or null if none matches.
         */
        public Movie findById(long id) {
            for (Movie m : this)
                if (m.id == id)
                    return m;
            return null;
        }
    }

    public static class Movies {
        public int version;
        public int result;
        public MovieList collection;
    }

    public static class Favorites {
        public int version;
        public int result;
        public MovieList favorites;
    }

    public static class Related {
        public int result;
        public MovieList related;
    }

    public Movie(Tile tile) {
        this.id = tile.asset_id;
        this.resources = tile.asset_tile_resources;
        this.ratings = tile.asset_ratings;
        this.type = tile.type;
        this.title = tile.asset_title;
        this.type = tile.asset_type;
    }

    @Override
    public int getAgeRating() {
        return ratings != null ? ratings.getAgeRating() : 0;
    }

    /**
     * Appends "+" to the age rating, so 16 becomes "16+" and a missing rating gives "0+".
     */
    public String getStringAgeRating() {
        return getAgeRating() + "+";
    }

    public String getIMBDRating() {
        return ratings.getImdbRating();
    }

    public String getKinopoiskRating() {
        return ratings.getKinopoiskRating();
    }

    public float getKinopoiskRatingFloat() {
        return ratings.getKinopoiskRatingFloat();
    }

    /**
     * Returns the episode ids of the first season whose index matches, or null when there are no
     * seasons or none matches.
     */
    public long[] getSeries(long seasonNumber) {
        if (tv_series_seasons != null)
            for (Seasons seasons : tv_series_seasons)
                if (seasons.index == seasonNumber)
                    return seasons.episodes;
        return null;
    }

    /**
     * The language argument does not affect the result; every call returns the same cached
     * instance.
     */
    public Translate getTranslate(String language) {
        if (__defaultTranslate == null) {
            __defaultTranslate = new Translate();
            __defaultTranslate.title = this.title;
            __defaultTranslate.description = this.description;
        }
        return __defaultTranslate;
    }

    /**
     * Joins the non-empty parts (year, country, genre) with ", ": year 2010, country "France" and
     * genre "Drama" give "2010, France, Drama", while year 0 with no country gives just the genre.
     */
    public String getNoteInfo(String language, LocalLocalizeTransformation transformation) {
        StringBuilder sb = new StringBuilder();
        if (year > 0) {
            sb.append(year);
        }
        if (country != null && country.length() > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(country);
        }

        String genre = getGenreString(language, transformation);

        if (genre != null && genre.length() > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(genre);
        }

        return sb.toString();
    }

}
