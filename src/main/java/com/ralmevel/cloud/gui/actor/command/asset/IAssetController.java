/*
 * Callback for opening a purchase card for a movie from a parent actor.
 */
package com.ralmevel.cloud.gui.actor.command.asset;

import com.galleza.ralmevel.api.entity.Movie;
import com.ralmevel.cloud.gui.actor.base.BaseActor;

public interface IAssetController {
	void showPurchaseCard(BaseActor parent, Movie movie);
}
