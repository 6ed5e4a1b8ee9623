/*
 * Shows a movie as text only: the first offer's price as a header, "/" plus its duration below it,
 * and the wrapped localized title further down. updateView caches those strings and calls
 * postUpdate; updateContent then builds or refreshes the three labels and places them top-down
 * from the style's indent and text sizes.
 */
package com.ralmevel.cloud.gui.actor.command.asset;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.Offer;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.gui.actor.command.cmd.AssetCommand;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.TextAssetActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

public class TextAssetActor extends AssetActor {
  private static final String TAG = TextAssetActor.class.getSimpleName();

  private Label headerLabel;
  private Label textLabel;
  private Label subHeaderLabel;

  private Label.LabelStyle headerLabelStyle = new Label.LabelStyle();
  private Label.LabelStyle textLabelStyle = new Label.LabelStyle();

  private String price = "";
  private String dur = "";
  private String title = "";

  private Movie movie;

  public TextAssetActor(Skin assets, AssetCommand cmd, long asset_id) {
    super(assets, TextAssetActorStyle.class, cmd, asset_id);
  }

  @Override
  protected void updateView(Movie movie) {
    this.movie = movie;
    // Cleared so a movie with no offers shows an empty price and a bare "/" instead of stale
    // values.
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

  @Override
  protected void updateContent(BaseActorStyle style) {
    super.updateContent(style);
    TextAssetActorStyle ss = (TextAssetActorStyle) style;

    try {
      headerLabelStyle.font = ss.headerStyle.getFontForHeight(getHeight());
      headerLabelStyle.fontColor = ss.headerStyle.fontColor;
      textLabelStyle.font = ss.textStyle.getFontForHeight(getHeight());
      textLabelStyle.fontColor = ss.textStyle.fontColor;
      // Text sizes are truncated to whole pixels, so the positions below stay integral as long as
      // the indent and height are.
      int headerHeight = (int) ss.headerStyle.getTextSize(getHeight());
      int footerHeight = (int) ss.textStyle.getTextSize(getHeight());

      // Labels are built once. Later passes re-apply the style objects filled above, which are
      // the instances they were built with, and change their text.
      if (headerLabel == null) {
        headerLabel = new Label(price, headerLabelStyle);
        headerLabel.setEllipsis(true);
        addActor(headerLabel);
      } else {
        headerLabel.setStyle(headerLabelStyle);
        headerLabel.setText(price);
      }

      if (subHeaderLabel == null) {
        // The subheader and the title share textLabelStyle, so they use the same font and color.
        subHeaderLabel = new Label("/" + dur, textLabelStyle);
        subHeaderLabel.setEllipsis(true);
        addActor(subHeaderLabel);
      } else {
        subHeaderLabel.setStyle(textLabelStyle);
        subHeaderLabel.setText("/" + dur);
      }

      if (textLabel == null) {
        textLabel = new Label(title, textLabelStyle);
        textLabel.setWrap(true);
        addActor(textLabel);
      } else {
        textLabel.setStyle(textLabelStyle);
        textLabel.setText(title);
      }
      // Rows are stacked from the top edge: height 200, intend 10, header 30 and footer 16 put the
      // price at y 160, the duration at y 144, and the title at y 200 - 10 - 30 - 48 = 112,
      // leaving a gap of one footer height above it.
      float intend = ss.getIndent(getWidth(), getHeight());
      // alignment 8 = left
      headerLabel.setPosition(intend, getHeight() - intend - headerHeight);
      headerLabel.setSize(getWidth() - 2 * intend, headerHeight);
      headerLabel.setAlignment(8);

      subHeaderLabel.setPosition(intend, getHeight() - intend - headerHeight - footerHeight);
      subHeaderLabel.setSize(getWidth() - 2 * intend, footerHeight);
      subHeaderLabel.setAlignment(8);

      textLabel.setPosition(intend, getHeight() - intend - headerHeight - footerHeight * 3);
      textLabel.setSize(getWidth() - 2 * intend, footerHeight);
      textLabel.setAlignment(8);

    } catch (Exception e) {
      // Errors from the style lookups or the layout are logged, and the remaining steps of the
      // pass are skipped.
      GdxUtils.error(TAG, "exception", e);
    }

  }

}
