/*
 * Extends the paged adapter contract with access to the adapter's object list.
 */
package com.ralmevel.cloud.gui.actor.tile.adapters;

import java.util.List;

public interface ICachePageableTileGroupAdapter<T> extends IPageableTileGroupAdapter<T> {

    public List<T> getObjects();
}
