/*
 * Renders a movie as a banner: an image from a URL covers the whole actor, with a wrapped title
 * above a one-line price/duration footer. updateView caches the first offer's price and duration
 * and the localized title, then calls postUpdate; updateContent builds or restyles the two labels
 * and lays them out from the style's indent, margin and text sizes. The image is drawn before the
 * base content.
 */
package com.ralmevel.cloud.gui.actor.command.asset;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.Offer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.gui.actor.base.GdxImageAware;
import com.ralmevel.cloud.gui.actor.command.cmd.AssetCommand;
import com.ralmevel.cloud.gui.actor.skin2.BannerAssetActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

public class BannerAssetActor extends AssetActor {
  private static final String TAG = BannerAssetActor.class.getSimpleName();

  private Label headerLabel;
  private Label textLabel;
  private Label.LabelStyle headerLabelStyle = new Label.LabelStyle();
  private Label.LabelStyle textLabelStyle = new Label.LabelStyle();

  // For image
  private float imageX, imageY, imageW, imageH;

  /**
   * Passed in at construction and used as the header label's width before indents, instead of the
   * actor's width.
   */
  private float ppu;

  private String price = "";
  private String dur = "";
  private String title = "";

  private Movie movie;

  private String url;

  private final GdxImageAware gdxImageAware = new GdxImageAware();

  @Override
  public void internalDispose() {
    gdxImageAware.clearResource();
    movie = null;
    super.internalDispose();
  }

  @Override
  protected void updateView(Movie movie) {
    this.movie = movie;
    // Reset first so a movie without offers keeps neither the previous price nor the previous
    // duration; the footer then reads just "/".
    price = "";
    dur = "";
    if (movie.offers != null && movie.offers.size() > 0) {
      Offer offer = movie.offers.get(0);
      price = offer.price();
      dur = offer.duration();
    }

    title = movie.getLocalizedTitle(LF.l());
    postUpdate();
  }

  public void setResource(String resourceUrl) {
    this.url = resourceUrl;
    loadImage();
  }

  public BannerAssetActor(Skin assets, AssetCommand cmd, long asset_id, float ppu) {
    super(assets, BannerAssetActorStyle.class, cmd, asset_id);
    this.ppu = ppu;
  }

  @Override
  protected void updateContent(BaseActorStyle style) {
    super.updateContent(style);
    BannerAssetActorStyle ss = (BannerAssetActorStyle) style;
    float indent = ss.getIndent(getWidth(), getHeight());
    float margin = ss.getMargin(getWidth(), getHeight());
    // The image covers the whole actor, unlike the labels, which are inset.
    imageX = imageY = 0;
    imageW = getWidth();
    imageH = getHeight();
    try {
      float footerHeight = ss.textStyle.getTextSize(getHeight());
      float headerHeight = ss.headerStyle.getTextSize(getHeight());
      headerLabelStyle.font = ss.headerStyle.getFont(headerHeight);
      headerLabelStyle.fontColor = ss.headerStyle.fontColor;
      textLabelStyle.font = ss.textStyle.getFont(footerHeight);
      textLabelStyle.fontColor = ss.textStyle.fontColor;

      // Labels are created on the first pass and only restyled later, so the LabelStyle objects
      // filled above are reused.
      if (headerLabel == null) {
        headerLabel = new Label("", headerLabelStyle);
        headerLabel.setWrap(true);
        addActor(headerLabel);
      } else {
        headerLabel.setStyle(headerLabelStyle);
      }
      if (textLabel == null) {
        textLabel = new Label("", textLabelStyle);
        textLabel.setEllipsis(true);
        addActor(textLabel);
      } else {
        textLabel.setStyle(textLabelStyle);
      }

      headerLabel.setText(title);
      textLabel.setText(price + "/" + dur);

      // Layout stacks from the bottom: with indent 4, footer 20, margin 2 and height 100, the
      // footer sits at y 4 and is 20 high, and the header starts at y 24 with height 100 - 24 + 2
      // = 78.
      float pos = indent;
      textLabel.setPosition(indent, pos);
      textLabel.setSize(getWidth() - 2 * indent, footerHeight);
      // left
      textLabel.setAlignment(8);

      pos += footerHeight;
      headerLabel.setPosition(indent, pos);
      headerLabel.setSize(ppu - 2 * indent, getHeight() - pos + margin);
      // left | bottom
      headerLabel.setAlignment(12);
    } catch (Exception e) {
      // Exceptions from style lookups or layout are logged, and the rest of this pass is skipped.
      GdxUtils.error(TAG, "update: ", e);
    }
  }

  @Override
  protected void drawContent(BaseActorStyle style, Batch batch, float parentAlpha) {

    // Without a drawable only the base content is drawn; the image goes first so that content
    // paints over it.
    Drawable drawable = gdxImageAware.getDrawable();
    if (drawable != null) {
      drawWithAlpha(style, drawable, imageX, imageY, imageW, imageH, batch, parentAlpha, useAlpha);
    }
    super.drawContent(style, batch, parentAlpha);
  }

  private void loadImage() {
    gdxImageAware.setUrl(url);
  }

}
