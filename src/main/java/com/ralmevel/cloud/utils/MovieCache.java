/*
 * Holds Movie objects keyed by id, so callers can find which requested ids are missing and fetch
 * the ones already held. setupCollection fills the map and clear empties it; the other methods
 * only read it.
 */
package com.ralmevel.cloud.utils;

import com.galleza.ralmevel.api.entity.Movie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MovieCache {
    private final Map<Long, Movie> collection = new HashMap<Long, Movie>();
    
    public MovieCache() {
    }

    public void clear() {
        collection.clear();
    }

    /**
     * Adds to what is already cached rather than replacing it, and a Movie whose id is already
     * present overwrites the earlier entry.
     */
    public void setupCollection(Collection<Movie> collection) {
        for (Movie m : collection) {
            this.collection.put(m.id, m);
        }
    }

    /**
     * Duplicate ids collapse and their order is lost because the result is a HashSet.
     */
    public Collection<Long> nonCachedAssets(long[] assetIds){
        Set<Long> result = new HashSet<Long>();
        for (long l : assetIds) {
            Long ll = l;
            if (!collection.containsKey(ll)) {
                result.add(ll);
            }
        }
        return result;
    }

    public Collection<Long> nonCachedOrderedAssetsC(Collection<Long> assetIds){
        List<Long> result = new ArrayList<Long>();
        for (Long ll : assetIds) {
            // The contains check keeps only the first occurrence of each id, so for ids 3, 1, 3
            // with only 1 cached the result is [3].
            if (!collection.containsKey(ll) && !result.contains(ll)) {
                result.add(ll);
            }
        }
        return result;
    }

    public Collection<Long> nonCachedAssetsC(Collection<Long> assetIds){
        Set<Long> result = new HashSet<Long>();
        for (Long ll : assetIds) {
            if (!collection.containsKey(ll)) {
                result.add(ll);
            }
        }
        return result;
    }

    /**
     * Ids not in the cache are skipped, so the list can be shorter than assetIds and positions
     * need not line up.
     */
    public List<Movie> getAssets(Collection<Long> assetIds){
        List<Movie> result = new ArrayList<Movie>(assetIds.size());
        for (Long l : assetIds) {
            Movie m = collection.get(l);
            if (m != null) {
                result.add(m);
            }
        }
        return result;
    }

    /**
     * Appends hits to the caller's list and returns that same list.
     */
    public List<Movie> getAssets(List<Long> assetIds, List<Movie> result){
        for (Long l : assetIds) {
            Movie m = collection.get(l);
            if (m != null) {
                result.add(m);
            }
        }
        return result;
    }
}
