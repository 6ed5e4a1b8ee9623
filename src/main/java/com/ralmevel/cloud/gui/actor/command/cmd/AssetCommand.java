/*
 * Command that, when run, hands its stored sender actor and movie to the asset controller's
 * purchase-card call; setAsset and setSender must be called first, or run passes null for
 * whichever was not set.
 */
package com.ralmevel.cloud.gui.actor.command.cmd;

import com.galleza.ralmevel.api.entity.Movie;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.command.asset.IAssetController;

public class AssetCommand implements ICommand {
    private IAssetController assetController;
    private Movie asset;
    private BaseActor actor;

    public AssetCommand(IAssetController assetController) {
        this.assetController = assetController;
    }

    @Override
    public void run() {
        assetController.showPurchaseCard(actor, asset);
    }

    public void setAsset(Movie asset) {
        this.asset = asset;
    }

    public void setSender(BaseActor actor) {
        this.actor = actor;
    }
}
