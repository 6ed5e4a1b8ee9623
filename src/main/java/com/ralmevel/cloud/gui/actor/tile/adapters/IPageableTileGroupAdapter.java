package com.ralmevel.cloud.gui.actor.tile.adapters;

import com.badlogic.gdx.utils.Disposable;

import java.util.List;

/**
 * Interface that must implement all Paged Adapter
 */
public interface IPageableTileGroupAdapter<T> extends Disposable {

    /**
     * Callback for adapter
     */
    public static interface Delegate<T2> {

        /**
         * Method that called when add items to be shown
         *
         * @param items      list to be shown
         * @param hasNext    indicate that more items can be loaded
         * @return number of items added
         */
        public int onAddItems(List<T2> items, boolean hasNext);

        /**
         * Method that called when error occured during loading more items
         */
        public void onError(Exception exception);

        /**
         * Method that called when i no items to be shown
         */
        public void showNoResult(boolean show);
    }

    /**
     * The list form appends the kept items to filtered and returns the list that the next filter
     * should read.
     */
    public static interface Filter<T2> {
        public boolean accept(T2 in);

        public List<T2> accept(List<T2> in, List<T2> filtered);
    }

    /**
     * Keeps every item. It is a raw type, so it can be used for any element type.
     */
    public static final Filter acceptAllFilter = new Filter() {
        @Override
        public boolean accept(Object o) {
            return true;
        }

        @Override
        public List accept(List in, List filtered) {
            filtered.addAll(in);
            return filtered;
        }
    };

    /**
     * method that called by objects that uses adapter
     */
    public void onAttach();
     /**
     * method that called by objects that uses adapter
     */
    public void onDetach();

    /**
     * return delegate
     *
     * @return delegate
     */
    public Delegate<T> getDelegate();

    /**
     * set a callback for adapter
     *
     * @param delegate callback
     */
    public void setDelegate(Delegate<T> delegate);

    /**
     * Filters run in list order, each one on the output of the previous one.
     */
    public List<Filter<T>> getFilters();

    public void setFilters(List<Filter<T>> filters);

    public void addFilter(Filter<T> filter);

    /**
     * reset current state of adapter. Cancel current requests, offset field set to 0 and hasNext field set to true
     */
    void reset();

    /**
     * load items and set it to list if pageable
     */
    void loadMore();

    /**
     * check if more loading possible
     *
     * @return true if more items can be loaded
     */
    public boolean hasNext();

    /**
     * return number of items requested
     * @return number of items requesed in one request
     */
    public int getItemPerRequest();

    /**
     * return current offset
     * @return current offset
     */
    public int getOffset();

}
