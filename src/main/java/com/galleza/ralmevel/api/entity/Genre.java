package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;

public class Genre {

    public long id;
    public String title;
    public String extid;

    /**
     * lang is ignored; the stored title is returned.
     */
    public String getLocalizedTitle(String lang) {
        return title;
    }

    /**
     * Equality uses id alone: callers probe lists with a Genre that carries only the id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Genre && ((Genre) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public static class GenresList extends ArrayList<Genre> {
    }

    public static class Genres extends Version {
        public GenresList collection;
    }
}
