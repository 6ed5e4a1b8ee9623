/*
 * Carries one showcase tile with its asset summary, resources, ratings, size and corner
 * coordinates, and Tiles wraps a list of them with a version and result code.
 */
package com.galleza.ralmevel.api.entity;

import java.util.List;

public class Tile {
        
    public String type;
    public long id; // tile id

    public long asset_id;
    public List<Resource> resources;
    public int showcase_id;
    public String asset_type;
    public String asset_title;
    
    public int w;
    public int h;
    public int asset_category_id;
    public int asset_movie_duration;
    public List<Resource> asset_tile_resources;
    
    public float asset_rating_imdb;
    public float asset_rating_kinopoisk;
    public Rating.RatingsList asset_ratings;
    
    public long x0;
    public long y0;
    public long x1;
    public long y1;
    
    public static class Tiles {
        public int version;
        public int result;
        public List<Tile> collection;
    }

}
