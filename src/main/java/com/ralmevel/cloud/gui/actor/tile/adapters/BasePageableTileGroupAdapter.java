/*
 * Tracks paging state for a tile list and feeds filtered pages to a delegate. loadMore asks the
 * subclass's startLoading for a page at the current offset, but only when no load is in flight and
 * more pages remain. The subclass reports back through onFinish or onError. onFinish advances the
 * offset, runs the objects through the filter chain and passes the result to the delegate, which
 * also drives the "no result" state. reset puts every paging flag back to its starting value for a
 * new listing.
 */
package com.ralmevel.cloud.gui.actor.tile.adapters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BasePageableTileGroupAdapter<T> implements
        IPageableTileGroupAdapter<T> {

    /**
     * Shared no-op delegate used whenever no real delegate is set, so callbacks never need a null
     * check; getDelegate reports it as null.
     */
    protected static final StubDelegate<?> STUB_DELEGATE = new StubDelegate();

    /**
     * Never null: setDelegate(null) stores the stub instead.
     */
    protected Delegate<T> delegate = (Delegate<T>) STUB_DELEGATE;
    private boolean hasNext = true;
    private boolean isLoading;
    private boolean hasObjects = false;
    protected final List<Filter<T>> filters = new ArrayList<>();
    private boolean enableAutoLoadMore = false;
    private final int itemPerRequest;
    private int offset;

    public BasePageableTileGroupAdapter(int itemPerRequest) {
        this.itemPerRequest = itemPerRequest;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public Delegate<T> getDelegate() {
        return delegate != STUB_DELEGATE ? delegate : null;
    }

    @Override
    public void setDelegate(Delegate<T> delegate) {
        this.delegate = delegate == null ? (Delegate<T>) STUB_DELEGATE : delegate;
    }

    public List<Filter<T>> getFilters() {
        return Collections.unmodifiableList(filters);
    }

    @Override
    public void setFilters(List<Filter<T>> filters) {
        this.filters.clear();
        this.filters.addAll(filters);
    }

    @Override
    public void addFilter(Filter<T> filter) {
        filters.add(filter);
    }

    @Override
    public void reset() {
        isLoading = false;
        offset = 0;
        hasNext = true;
        hasObjects = false;
    }

    @Override
    public void loadMore() {
        if (!isLoading && hasNext) {
            // The subclass's return value becomes the loading flag. If startLoading returns false,
            // nothing is considered in flight, and the next loadMore call tries the same offset
            // again.
            isLoading = startLoading(offset, itemPerRequest);
        }
    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public int getItemPerRequest() {
        return itemPerRequest;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    protected abstract boolean startLoading(int offset, int count);

    protected void onFinish(List<T> objects, boolean hasNext) {
        // The offset counts finished pages, not items: after two successful pages startLoading
        // receives offset 2, not 2 * itemPerRequest.
        offset++;
        isLoading = false;
        this.hasNext = hasNext;
        notifyDelegate(objects, hasNext);
    }

    /**
     * The offset is left unchanged, so a later loadMore requests the same page again if hasNext
     * stays true.
     */
    protected void onError(Exception exception, boolean hasNext) {
        isLoading = false;
        this.hasNext = hasNext;
        delegate.onError(exception);
    }

    /**
     * Two reusable buffers for filterObjects. With the shown filters, the list passed to the
     * delegate is one of these buffers and is cleared by the next filtering call.
     */
    protected final List<T> filterHelper1 = new ArrayList<>();
    protected final List<T> filterHelper2 = new ArrayList<>();

    /**
     * Copies the input into filterHelper1, then each filter reads one buffer and writes the other.
     * With two filters: filter one writes filterHelper2, and filter two writes back into
     * filterHelper1, which is returned. A null input returns null; with no filters the copy in
     * filterHelper1 is returned.
     */
    protected List<T> filterObjects(List<T> objects) {
        List<T> list;
        if (objects == null)
            list = null;
        else {
            list = filterHelper1;
            List<T> out;
            list.clear();
            list.addAll(objects);
            for (Filter<T> filter : filters) {

                // write into the helper buffer that does not hold the current input
                out = list == filterHelper1 ? filterHelper2 : filterHelper1;
                out.clear();
                out = filter.accept(list, out);
                list = out;
            }
        }
        return list;
    }

    protected void notifyDelegate(List<T> objects, boolean hasNext) {
        objects = filterObjects(objects);
        int itemsAdded = 0;
        if (objects != null && objects.size() > 0)
            itemsAdded = delegate.onAddItems(objects, hasNext);
        // Stays true once anything has been added, until reset starts a new listing.
        hasObjects = hasObjects || itemsAdded > 0;

        // The empty state shows only when nothing was added during this listing and the last page
        // reported no more data.
        boolean showNoItems = !hasObjects && !hasNext;
        delegate.showNoResult(showNoItems);

        if (enableAutoLoadMore && hasNext && (objects == null || objects.size() == 0)) {
            loadMore();
        }
    }

    protected static class StubDelegate<T> implements Delegate<T> {
        @Override
        public int onAddItems(List<T> items, boolean hasNext) {
            return 0;
        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void showNoResult(boolean show) {

        }
    }
}
