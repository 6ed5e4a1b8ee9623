package com.ralmevel.cloud.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Small collection helpers for paged lists.
 */
public class CollectionMapperUtils {

    public interface Filter<T> {
        /**
         * true keeps the value.
         */
        boolean filter(T value);
    }

    /**
     * Appends to out, in source order, each item of source that is neither in exclude nor already in out.
     */
    public static <T> void newUniqItems(Collection<T> exclude, Collection<T> source, Collection<T> out) {
        for (T item : source) {
            if (!exclude.contains(item) && !out.contains(item)) {
                out.add(item);
            }
        }
    }

    /**
     * New list of the items the filter keeps; a null filter keeps all, a null list gives null.
     */
    public static <T> List<T> filter(List<T> items, Filter<T> f) {
        if (items == null) {
            return null;
        }
        List<T> result = new ArrayList<T>(items.size());
        for (T item : items) {
            if (f == null || f.filter(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
