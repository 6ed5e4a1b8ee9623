/*
 * A parental-control filter for movies. A movie passes unless it is flagged as adult content while
 * the manager says adult content must be hidden. The list form appends each passing movie to the
 * supplied output list and returns that list.
 */
package com.ralmevel.cloud.gui.actor.tile.adapters;

import com.galleza.ralmevel.api.entity.Movie;
import com.ralmevel.cloud.managers.parent.ParentControlManager;

import java.util.List;

public class HideAdultMovieFilter implements IPageableTileGroupAdapter.Filter<Movie> {

    private final ParentControlManager manager;

    public HideAdultMovieFilter(ParentControlManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean accept(Movie in) {
        return !in.has_adult_content || !manager.needHideAdult();
    }

    @Override
    public List<Movie> accept(List<Movie> in, List<Movie> filtered) {
        for (Movie mn : in) {
            if (accept(mn))
                filtered.add(mn);
        }

        return filtered;
    }
}
