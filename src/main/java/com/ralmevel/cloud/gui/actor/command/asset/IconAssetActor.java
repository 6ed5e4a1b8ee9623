/*
 * Shows a movie as an icon tile: an image loaded from a URL, inset by the style's indent, with the
 * localized title in one ellipsized line along the bottom. updateView takes only the title from
 * the movie; setHeaderText stores it and requests an update, and updateContent builds or restyles
 * the label and lays out both the image and the label. The image is drawn after the base content,
 * so it sits on top of it.
 */
package com.ralmevel.cloud.gui.actor.command.asset;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Movie;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.gui.actor.base.GdxImageAware;
import com.ralmevel.cloud.gui.actor.command.cmd.AssetCommand;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.MenuActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

public class IconAssetActor extends AssetActor {
  private static final String TAG = IconAssetActor.class.getSimpleName();
  private Label header;
  private Label.LabelStyle headerStyle = new Label.LabelStyle();
  private String headerText;

  private final GdxImageAware gdxImageAware = new GdxImageAware();

  private String url;

  // For image
  private float imageX, imageY, imageW, imageH;

  public IconAssetActor(Skin assets, AssetCommand cmd, long asset_id) {
    super(assets, MenuActorStyle.class, cmd, asset_id);
  }

  @Override
  protected void updateView(Movie movie) {
    setHeaderText(movie.getLocalizedTitle(LF.l()));
  }

  /**
   * Same effect as setImageUrl; both store the URL and pass it to the image loader.
   */
  public void setResource(String resourceUrl) {
    this.url = resourceUrl;
    setImageUrl(url);
  }

  public void setHeaderText(String headerText) {
    this.headerText = headerText;
    postUpdate();
  }

  @Override
  protected void drawContent(BaseActorStyle style, Batch batch, float parentAlpha) {
    super.drawContent(style, batch, parentAlpha);
    Drawable drawable = gdxImageAware.getDrawable();
    if (drawable != null) {
      drawWithAlpha(style, drawable, imageX, imageY, imageW, imageH, batch, parentAlpha, useAlpha);
    }

  }

  @Override
  protected void updateContent(BaseActorStyle style) {
    super.updateContent(style);
    MenuActorStyle ss = (MenuActorStyle) style;

    float indent = ss.getIndent(getWidth(), getHeight());

    // With indent 5 on a 100 by 60 actor, the image spans x 5 to 95 and y 5 to 55, so it is 90 by
    // 50.
    imageX = imageY = indent;
    imageW = getWidth() - 2 * indent;
    imageH = getHeight() - 2 * indent;

    try {
      headerStyle.font = ss.headerStyle.getFontForHeight(getHeight());
      headerStyle.fontColor = ss.headerStyle.fontColor;
      // On the first pass the label is built with the current text; later passes swap the text and
      // style on the existing label.
      if (header == null) {
        header = new Label(headerText, headerStyle);
        header.setEllipsis(true);
        addActor(header);
      } else {
        header.setText(headerText);
        header.setStyle(headerStyle);
      }
      // left
      header.setAlignment(8);

      float y = indent;
      // The label shares the image's bottom-left inset, so it lies over the image's lower strip.
      header.setPosition(indent, y);
      header.setSize(getWidth() - 2 * indent, ss.headerStyle.getTextSize(getHeight()));

    } catch (Exception e) {
      GdxUtils.error(TAG, "update", e);
    }

  }

  private void loadImage() {
    gdxImageAware.setUrl(url);
  }

  public void setImageUrl(String resourceName) {
    this.url = resourceName;
    loadImage();
  }

  @Override
  public void internalDispose() {
    gdxImageAware.clearResource();
    super.internalDispose();
  }

}
