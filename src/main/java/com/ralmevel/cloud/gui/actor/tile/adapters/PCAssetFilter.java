/*
 * A parental-control filter for assets. An asset is kept unless it has adult content and the
 * manager requires hiding it. The list form appends each kept asset to the second list and returns
 * that list.
 */
package com.ralmevel.cloud.gui.actor.tile.adapters;

import com.galleza.ralmevel.api.entity.Asset;
import com.ralmevel.cloud.managers.parent.ParentControlManager;

import java.util.List;

public class PCAssetFilter implements IPageableTileGroupAdapter.Filter<Asset> {

    private final ParentControlManager manager;

    public PCAssetFilter(ParentControlManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean accept(Asset in) {
        return !in.has_adult_content || !manager.needHideAdult();
    }

    @Override
    public List<Asset> accept(List<Asset> in, List<Asset> ignored) {
        for (Asset mn : in) {
            if (accept(mn))
                ignored.add(mn);
        }

        return ignored;
    }
}
