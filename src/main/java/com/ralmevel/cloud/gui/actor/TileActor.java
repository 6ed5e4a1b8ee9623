/*
 * Builds a movie tile that shows a poster on the left part of the actor, an optional blurred
 * full-size copy behind it, a shadow overlay, rating labels, the title and year, and a row of
 * stars from the rating. prepareFont fills the display strings from the Movie, and updateContent
 * lays out the image areas and labels from the current size and style. On the first layout it also
 * builds the image request URL and starts the load. The actor stays hidden until the poster's
 * loader listener fires. That listener makes the actor and its labels visible and scales it up
 * from almost zero, keeping continuous rendering on only while the animation runs.
 */
package com.ralmevel.cloud.gui.actor;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.Resource;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.GdxImageAware;
import com.ralmevel.cloud.gui.actor.interfaces.IResource;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.TileActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import org.apache.commons.lang3.StringUtils;

public class  TileActor  extends BaseActor implements IResource  {

	private static final String LOG_TAG = TileActor.class.getSimpleName();

	private Label rateLabel;
	private Label rateNumLabel;
	private Label titleLabel;
	private Label yearLabel;

	/**
	 * These styles are kept as fields and refilled on each updateContent, so each label keeps
	 * pointing at the same style object across layouts.
	 */
	private Label.LabelStyle rateLabelStyle = new Label.LabelStyle();
	private Label.LabelStyle rateNumLabelStyle = new Label.LabelStyle();
	private Label.LabelStyle yearLabelStyle = new Label.LabelStyle();

	private Movie movie;
	private String yearText;
	private String movieName;
	private String kinopoiskString;
	private String kinopoiskNumString;

	private float imageX;
	private float imageY;
	private float imageH;
	private float imageW;

	/**
	 * Size suffix appended to the poster URL, such as "/204x200"; it stays empty until imageSize
	 * runs, and initTile requests nothing while it is empty.
	 */
	private String mImageSize = "";

	/**
	 * Guards initTile so the image URL is built and requested only on the first layout; later
	 * resizes change the drawn size but do not request a new image.
	 */
	private boolean isInitialize = false;

	private GdxImageAware imageAware;


	private boolean useBlureBackgroud = true;
	private GdxImageAware imageAwareBackGround;

	private boolean useShadow = true;
	private Drawable imageShadow;

	/**
	 * Seconds to wait before the grow animation starts once the poster has loaded; it is read when
	 * the load completes, so it must be set before then.
	 */
	private float timeOffsetForAnimationStart = 0;

	private float indent = 0;

	private int headerSize = 0;


	private float titleBeginX;
	private float titleBeginY;

	private float titleHeaderSize;

	public TileActor(Skin skin, Movie movie) {
		super(skin, TileActorStyle.class);

		this.movie = movie;
		setFrameHighlight(true);

		if (useBlureBackgroud)
			imageAwareBackGround = new GdxImageAware();

		imageAware = new GdxImageAware();

		setVisible(false);

		final TileActor actor = this;
		// The listener is on the poster loader only, so the blurred background finishing first
		// does not reveal the tile.
		imageAware.setImageLoaderListener(new GdxImageAware.ImageLoaderListener() {
			@Override
			public void onLoadComplete() {
				// The actor starts at 1% scale around its centre and grows to full size over 0.3 s
				// with exp10 easing, after the start delay.
				actor.setScale(0.01f);
				actor.setOrigin(actor.getWidth()/2, actor.getHeight()/2);
				actor.addAction(Actions.sequence(
						Actions.delay(timeOffsetForAnimationStart),
						Actions.scaleTo(1, 1, 0.3f, Interpolation.exp10),
						Actions.run(new Runnable() {
							@Override
							public void run() {

								RalmevelApp.getInstance().stopContinuousRendering(actor);
							}
						})
				));

				// Continuous rendering is requested for this actor while the scale action runs and
				// released in the final run step, so frames keep coming only during the animation.
				RalmevelApp.getInstance().startContinuousRendering(actor);


				actor.setVisible(true);

				// Labels are created hidden in updateContent and may not exist yet if the image
				// loads before the first layout, hence the null checks.
				if (rateLabel != null)
					rateLabel.setVisible(true);

				if (rateNumLabel != null)
					rateNumLabel.setVisible(true);

				if (titleLabel != null)
					titleLabel.setVisible(true);

				if (yearLabel != null)
					yearLabel.setVisible(true);
			}
		});

		imageShadow = RalmevelApp.getInstance().getDrawableRegion("interface", "vod_tile_sqr_shadow");
	}

	public void setTimeOffsetForAnimationStart(float timeOffsetForAnimationStart) {
		this.timeOffsetForAnimationStart = timeOffsetForAnimationStart;
	}

	/**
	 * Marks the tile as triggerable and, if the movie has a tile picture resource and a size
	 * suffix is known, starts the poster load with the resource's update time. With no movie, no
	 * poster or no suffix, nothing is requested and the tile stays hidden.
	 */
	private void initTile() {
		setTriggerable(true);
		
		String url = "";
		long resTime = 0;

		Resource poster = null;
		if (movie != null) {
			poster = movie.getTilePictureResource();
		}
		
		if (poster != null) {
			url = RalmevelApp.getDataManager().getResourceURL(poster);
			resTime = poster.last_update_time;
		}

		if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(mImageSize)) {

			setImageUrl(url + mImageSize, resTime);
		}
	}

	/**
	 * Requests the image at the pixel size it will be drawn, 68% of the width by the full height,
	 * minus the offset on each side. For a 300x200 actor with offset 0 this gives (int)(204.0) by
	 * 200, so "/204x200".
	 */
	private void imageSize(float topOffset) {

		int height = (int) (getHeight() - topOffset * 2);
		int width = (int) ((getWidth() * 0.68f) - topOffset * 2);

		mImageSize = String.format("/%dx%d", width, height);
	}

	@Override
	protected void prepareFont(BaseActorStyle baseStyle) {
		super.prepareFont(baseStyle);

		TileActorStyle style = (TileActorStyle) baseStyle;

		String imdbString = tr("kinopoisk");
		String imdbNumString = tr("kinopoiskNum");

		FontStorage fontStorage = getFontStorage();

		// The localized patterns are format strings that take the rating. The title uses the
		// localization returned by LF.l().
		kinopoiskString = String.format(imdbString, movie.getKinopoiskRating());
		kinopoiskNumString = String.format(imdbNumString, movie.getKinopoiskRating());
		movieName = movie.getLocalizedTitle(LF.l());
		// A year of 0 becomes an empty string, so no "0" is shown.
		yearText = "" + (movie.year != 0 ? movie.year : "");

		// Glyphs are loaded for each string up front so that updateContent can fetch fonts that
		// cover them.
		fontStorage.loadFontForString(kinopoiskString, style.rateStyle);
		fontStorage.loadFontForString(movieName, style.rateNumStyle);
		fontStorage.loadFontForString(kinopoiskNumString, style.rateNumStyle);

	}
	
	@Override
    protected void updateContent(BaseActorStyle baseStyle) {
		// Uses the strings filled by prepareFont, so those must be set before this runs.
		super.updateContent(baseStyle);

		TileActorStyle style = (TileActorStyle) baseStyle;

		float topOffset = 0;

		imageX = topOffset;
		imageY = topOffset;
		imageH = getHeight() - (topOffset * 2);
		// The poster takes the left 68% of the width, and the labels are placed to its right.
		imageW = (getWidth() * 0.68f)  - (topOffset * 2);

		if (useBlureBackgroud) {
			imageAwareBackGround.setSize((int) (getWidth() - (topOffset * 2)), (int) (getHeight() - (topOffset * 2)));
		}

		imageAware.setSize((int) imageW, (int) imageH);

		// Must run before initTile below, which reads the suffix it sets.
		imageSize(topOffset);

		if (!isInitialize) {
			this.initTile();
			isInitialize = true;
		}

		try {
			FontStorage fontStorage = getFontStorage();

			// headerSize is the rate text height for the current actor height, and the two rate
			// labels are spaced by multiples of it.
			headerSize = (int) style.rateStyle.getTextSize(getHeight());

			rateLabelStyle.font = fontStorage.getFontForString(kinopoiskString, style.rateStyle);
			rateLabelStyle.fontColor = style.rateStyle.fontColor;

			rateNumLabelStyle.font = fontStorage.getFont(style.rateNumStyle);
			rateNumLabelStyle.fontColor = style.rateNumStyle.fontColor;

			yearLabelStyle.font = fontStorage.getFontForString(yearText, style.yearStyle);
			yearLabelStyle.fontColor = style.yearStyle.fontColor;

			// Each label is created once, hidden and added as a child; later layouts only swap its
			// text and style. They become visible when the poster loads.
			if (rateLabel == null) {
				rateLabel = new Label(kinopoiskString, rateLabelStyle);
				rateLabel.setVisible(false);
				addActor(rateLabel);
			} else {
				rateLabel.setText(kinopoiskString);
				rateLabel.setStyle(rateLabelStyle);
			}
			rateLabel.layout();

			if (rateNumLabel == null) {
				rateNumLabel = new Label(kinopoiskNumString, rateNumLabelStyle);
				rateNumLabel.setVisible(false);
				addActor(rateNumLabel);
			} else {
				rateNumLabel.setText(kinopoiskNumString);
				rateNumLabel.setStyle(rateNumLabelStyle);
			}
			rateNumLabel.layout();

			if (yearLabel == null) {
				yearLabel = new Label(yearText, yearLabelStyle);
				yearLabel.setVisible(false);
				addActor(yearLabel);
			} else {
				yearLabel.setText(yearText);
				yearLabel.setStyle(yearLabelStyle);
			}
			yearLabel.layout();

			// The title shares the rate-number style, so its font and color follow
			// style.rateNumStyle.
			if (titleLabel == null) {
				titleLabel = new Label(movieName, rateNumLabelStyle);
				titleLabel.setVisible(false);
				addActor(titleLabel);
				titleLabel.setEllipsis(true);
			} else {
				titleLabel.setText(movieName);
				titleLabel.setStyle(rateNumLabelStyle);
			}
			titleLabel.layout();

			indent = style.getIndent(getWidth(), getHeight());

			// Labels start a little over one indent to the right of the poster's right edge.
			float labelsBeginX = imageX + imageW + indent * 1.35f;

			rateLabel.setWrap(true);
			rateLabel.setAlignment(Align.left);
			// Y grows upward, so the rate label sits near the top edge and the number label sits
			// lower, by an extra 0.6 indent and one headerSize.
			rateLabel.setPosition(labelsBeginX, getHeight() - indent * 0.8f - headerSize * 2);
			rateLabel.setSize((getWidth() - imageW), headerSize * 2);

			rateNumLabel.setWrap(true);
			rateNumLabel.setAlignment(Align.left);
			rateNumLabel.setPosition(labelsBeginX, getHeight() - indent * 1.4f - headerSize * 3);
			rateNumLabel.setSize((getWidth() - imageW), headerSize * 2);

			// The title block is placed from the style padding scaled by the app's
			// pixels-per-unit, and does not depend on the actor size; the year sits one
			// titleHeaderSize above the title.
			titleBeginX = (style.paddingPercent + 0.07f)* RalmevelApp.getInstance().getPpu();
			titleBeginY = (style.paddingPercent + 0.11666667f) * RalmevelApp.getInstance().getPpu();
			titleHeaderSize = 0.0952381f * RalmevelApp.getInstance().getPpu();

			yearLabel.setAlignment(Align.left);
			yearLabel.setPosition(titleBeginX, titleBeginY + titleHeaderSize);
			yearLabel.setSize((getWidth() - imageW), titleHeaderSize);

			titleLabel.setAlignment(Align.left);
			titleLabel.setPosition(titleBeginX, titleBeginY);
			titleLabel.setSize((getWidth() - indent * 2), (titleHeaderSize / 2));
			titleLabel.setEllipsis(true);

		} catch (Exception e) {
			GdxUtils.error(LOG_TAG,"update: ", e);
		}

	}

	/**
	 * Draws round(5 × rating/10) stars, each 2.5 × titleHeaderSize square, starting at x 0 and
	 * stepping half a star so they overlap. A rating of 7.3 gives round(3.65) = 4 stars at x 0,
	 * 0.5s, 1.0s and 1.5s.
	 */
	private void drawStars(BaseActorStyle style, Batch batch, float parentAlpha) {
		int starsSize = (int) ((titleHeaderSize * 2.5f));
		float ratingPercent = (movie != null) ? (movie.getKinopoiskRatingFloat() / 10) : 0;
		int starsMaxAmount = 5;
		int starsAmount = Math.round(starsMaxAmount*ratingPercent);

		Drawable drawableStars = RalmevelApp.getInstance().getDrawableRegion("interface","white_star");
		for (int i=0;i<starsAmount;i++){
			int startX = (int) (i*0.5f*starsSize);
			drawWithAlpha(style, drawableStars, startX, titleBeginY + titleHeaderSize , starsSize, starsSize, batch, 0f, false);
		}
	}

	@Override
    protected void drawContent(BaseActorStyle style, Batch batch, float parentAlpha) {

		// Draw order sets layering: blurred background, poster, shadow, stars, then the base
		// content and children, which include the labels, on top.
		if (useBlureBackgroud) {
			Drawable cover = imageAwareBackGround.getDrawable();

			if (cover != null) {
				drawWithAlpha(style, cover, 0, 0, getWidth(), getHeight(), batch, parentAlpha, useAlpha);
			}
		}

		Drawable tile = imageAware.getDrawable();

		if (tile != null) {
			drawWithAlpha(style, tile, imageX, imageY, imageW, imageH, batch, parentAlpha, useAlpha);
		}

		if (useShadow) {
			drawWithAlpha(style, imageShadow, 0, 0, getWidth(), getHeight(), batch, 0f, false);
		}

		drawStars(style, batch, parentAlpha);

        super.drawContent(style, batch, parentAlpha);
    }

	/**
	 * Both loaders get the same URL, and the background gets a blur effect. A non-null URL hides
	 * the actor again until the new poster's load callback shows it.
	 */
	public void setImageUrl(String url, long resourceTime) {

		imageAware.setUrl(url);
		imageAware.setResourceTime(resourceTime);

		if (useBlureBackgroud) {
			imageAwareBackGround.setUrl(url, resourceTime, GdxImageAware.ImageEffectType.IMAGE_BLURE_CENTER_TO_RIGTH);
		}

		if (url != null) {
			setVisible(false);
		}

	}

	/**
	 * Releases both images and hides the labels. The actor's own visibility is left as it is, and
	 * loadResource reloads the images using the URLs already set.
	 */
	@Override
    public void clearResource() {
		imageAware.clearResource();

		if (useBlureBackgroud) {
			imageAwareBackGround.clearResource();
		}

		if (rateLabel != null)
			rateLabel.setVisible(false);

		if (rateNumLabel != null)
			rateNumLabel.setVisible(false);

		if (yearLabel != null)
			yearLabel.setVisible(false);


		if (titleLabel != null)
			titleLabel.setVisible(false);

    }

    @Override
    public void loadResource() {
        imageAware.loadResource();

		if (useBlureBackgroud) {
			imageAwareBackGround.loadResource();
		}
    }
	
	@Override
    public void internalDispose() {
        // Resources are cleared before the base dispose so the image loaders are released while
        // the actor is still intact.
        clearResource();
		super.internalDispose();
	}
	
	public Movie getMovie() {
		return movie;
	}
}
