/*
 * Base for actors that display one movie asset through an AssetCommand: the constructor makes the
 * actor the command's sender, and setAssetInfo gives the movie to the command before the subclass
 * refreshes its view.
 */
package com.ralmevel.cloud.gui.actor.command.asset;

import com.galleza.ralmevel.api.entity.Movie;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.gui.actor.command.CommandActor;
import com.ralmevel.cloud.gui.actor.command.cmd.AssetCommand;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;

public abstract class AssetActor extends CommandActor {
  /**
   * Fixed at construction and only exposed through getAssetId.
   */
  private long asset_id;
  private AssetCommand command;

  protected AssetActor(Skin assets, Class<? extends BaseActorStyle> styleOfSkin,
      AssetCommand cmd, long asset_id) {
    super(assets, styleOfSkin, cmd);
    this.command = cmd;
    this.command.setSender(this);
    this.asset_id = asset_id;
  }

  public void setAssetInfo(Movie movie) {
    command.setAsset(movie);
    updateView(movie);
  }

  public long getAssetId() {
    return asset_id;
  }

  abstract protected void updateView(Movie movie);
}
