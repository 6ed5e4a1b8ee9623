// Stand-in for com.galleza.utils.SimpleArraySet of the maker's utility library (not served by any
// registry): a Set kept in insertion order, backed by a list.
package com.galleza.utils;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimpleArraySet<E> extends AbstractSet<E> {
    private final List<E> items = new ArrayList<E>();

    @Override
    public boolean add(E e) {
        if (items.contains(e)) {
            return false;
        }
        return items.add(e);
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }

    @Override
    public int size() {
        return items.size();
    }
}
